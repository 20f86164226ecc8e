// Stand-in for Minecraft's FirstPersonHandsAndItemsRenderState: the held items and their use for one frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class FirstPersonHandsAndItemsRenderState {
    public int mainHandUseDuration, offHandUseDuration, useItemRemainingTicks;
    public final ItemStackRenderState mainHandRenderState = new ItemStackRenderState();
    public final ItemStackRenderState offHandRenderState = new ItemStackRenderState();
}
