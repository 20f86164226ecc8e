// Stand-in for GeckoLib's GeoItem: an item animated by GeckoLib, with one animation state per stack id.
package com.geckolib.animatable;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public interface GeoItem extends GeoAnimatable {
    DataComponentType<Long> STACK_ID = new DataComponentType<>("geckolib:stack_animatable_id");

    /** The stand-in's client and server share one process: nothing to sync. */
    static void registerSyncedAnimatable(GeoAnimatable animatable) {}

    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        Long id = stack.get(STACK_ID);
        if (id == null) stack.set(STACK_ID, id = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE));
        return id;
    }

    /** The stack's id, or 0 when none was assigned yet. */
    static long getId(ItemStack stack) {
        Long id = stack.get(STACK_ID);
        return id == null ? 0 : id;
    }

    Object getRenderProvider();

    /** A perspective-aware item keeps separate animation state for each display context. */
    default boolean isPerspectiveAware() { return false; }
}
