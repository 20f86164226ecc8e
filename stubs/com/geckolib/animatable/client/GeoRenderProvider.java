// Stand-in for GeckoLib's GeoRenderProvider: hands GeckoLib the client renderer of an item.
package com.geckolib.animatable.client;

import com.geckolib.renderer.GeoItemRenderer;

public interface GeoRenderProvider {
    GeoItemRenderer<?> getGeoItemRenderer();
}
