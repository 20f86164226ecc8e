// Stand-in for Minecraft's Item: an item kind with its properties and the hooks the game calls as it is used.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize, maxDamage;
    protected final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        maxDamage = properties.maxDamage;
        spawnEggType = properties.spawnEggType;
    }

    public int getMaxStackSize() { return maxStackSize; }

    public int getMaxDamage() { return maxDamage; }

    public Component getName() {
        var id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable("item." + id.getNamespace() + "." + id.getPath());
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remainingTicks) {}

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) { return stack; }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingTicks) { return false; }

    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public ItemUseAnimation getUseAnimation(ItemStack stack) { return ItemUseAnimation.NONE; }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, EquipmentSlot slot) {}

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int maxStackSize = 64, maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private EntityType<?> spawnEggType;

        /**
         * Ignores the key here; Minecraft stores it, and building an Item without one throws.
         */
        public Properties setId(ResourceKey<Item> key) { return this; }

        public Properties stacksTo(int size) { maxStackSize = size; return this; }

        public Properties durability(int damage) { maxDamage = damage; maxStackSize = 1; return this; }

        /**
         * Stored but never read by the Item constructor, so rarity has no effect in this stub,
         * unlike Minecraft's rarity component.
         */
        public Properties rarity(Rarity value) { rarity = value; return this; }

        public Properties spawnEgg(EntityType<?> type) { spawnEggType = type; return this; }
    }
}
