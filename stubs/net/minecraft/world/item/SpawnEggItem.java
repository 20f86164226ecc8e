// Stand-in for Minecraft's SpawnEggItem: used on a block, spawns its entity type on top of it.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) { super(properties); }

    @Override public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // Spawns above the clicked block whatever face was hit; Minecraft spawns against the
        // clicked face.
        if (spawnEggType.spawn(level, null, context.getClickedPos().above(), EntitySpawnReason.SPAWN_ITEM_USE, true, false) == null) {
            return InteractionResult.FAIL;
        }
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS_SERVER;
    }
}
