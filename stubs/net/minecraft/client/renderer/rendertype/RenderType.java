// Stand-in for Minecraft's RenderType: how a submit is drawn, here its name and texture.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override public String toString() { return name + " " + texture; }
}
