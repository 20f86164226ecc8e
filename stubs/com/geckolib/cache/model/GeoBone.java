// Stand-in for GeckoLib's GeoBone: one bone of a loaded geometry, with the changes a render pass makes to it.
package com.geckolib.cache.model;

import java.util.Locale;

public final class GeoBone {
    private final String name;
    private final GeoBone parent;
    private final float pivotX, pivotY, pivotZ;
    private boolean hidden, renderSet, scaleSet;
    private float scaleY = 1.0F;

    public GeoBone(String name, GeoBone parent, float pivotX, float pivotY, float pivotZ) {
        this.name = name;
        this.parent = parent;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    public float pivotX() { return pivotX; }

    public float pivotY() { return pivotY; }

    public float pivotZ() { return pivotZ; }

    public void skipRender(boolean skip) {
        hidden = skip;
        renderSet = true;
    }

    public void setScaleY(float scale) {
        scaleY = scale;
        scaleSet = true;
    }

    /** Host: hidden itself or under a hidden parent. */
    public boolean isHidden() { return hidden || parent != null && parent.isHidden(); }

    /** Host: back to the geometry as loaded, before a render pass. */
    public void reset() {
        hidden = renderSet = scaleSet = false;
        scaleY = 1.0F;
    }

    /** Host: what this pass set on the bone ("saddle hidden", "horn_tip scaleY=0.50"), or null. */
    public String changes() {
        String render = renderSet ? name + (hidden ? " hidden" : " shown") : null;
        String scale = scaleSet ? String.format(Locale.ROOT, "%s scaleY=%.3f", name, scaleY) : null;
        return render == null ? scale : scale == null ? render : render + ", " + scale;
    }
}
