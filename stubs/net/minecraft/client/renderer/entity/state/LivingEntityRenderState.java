// Stand-in for Minecraft's LivingEntityRenderState: what a living entity's renderer extracts for one frame.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
    public int lightCoords;
    public float ageScale = 1.0F;
}
