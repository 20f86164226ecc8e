// Stand-in for Minecraft's UseOnContext: a held item used on the face of a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos) {
    public Level getLevel() { return player.level(); }

    public Player getPlayer() { return player; }

    public ItemStack getItemInHand() { return player.getItemInHand(hand); }

    public BlockPos getClickedPos() { return clickedPos; }
}
