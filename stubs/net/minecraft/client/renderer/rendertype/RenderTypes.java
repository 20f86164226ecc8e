// Stand-in for Minecraft's RenderTypes: the entity render types the mod draws with.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}

    public static RenderType entitySolid(Identifier texture) { return new RenderType("entity_solid", texture); }

    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
}
