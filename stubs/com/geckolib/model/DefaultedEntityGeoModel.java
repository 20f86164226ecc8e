// Stand-in for GeckoLib's DefaultedEntityGeoModel: an entity model at geckolib/models/entity/<id>.geo.json with
// animations at geckolib/animations/entity/<id>.animation.json.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import net.minecraft.resources.Identifier;

public abstract class DefaultedEntityGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    public DefaultedEntityGeoModel(Identifier id) {
        super(Identifier.fromNamespaceAndPath(id.getNamespace(), "geckolib/models/entity/" + id.getPath() + ".geo.json"),
                Identifier.fromNamespaceAndPath(id.getNamespace(), "geckolib/animations/entity/" + id.getPath() + ".animation.json"));
    }
}
