// Stand-in for GeckoLib's DefaultedItemGeoModel: an item model at geckolib/models/item/<id>.geo.json with
// animations at geckolib/animations/item/<id>.animation.json.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import net.minecraft.resources.Identifier;

public abstract class DefaultedItemGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    public DefaultedItemGeoModel(Identifier id) {
        super(Identifier.fromNamespaceAndPath(id.getNamespace(), "geckolib/models/item/" + id.getPath() + ".geo.json"),
                Identifier.fromNamespaceAndPath(id.getNamespace(), "geckolib/animations/item/" + id.getPath() + ".animation.json"));
    }
}
