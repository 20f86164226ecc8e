// Stand-in for Minecraft's Player: hands and inventory, cooldowns, interacting with and attacking entities.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public Inventory getInventory() { return inventory; }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public void sendOverlayMessage(Component message) {}

    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /**
     * Fixed here; in Minecraft the eye height changes with pose and is lower when crouching or
     * swimming.
     */
    @Override public float getEyeHeight() { return 1.62F; }

    @Override public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelectedItem();
            case OFFHAND -> inventory.offhand;
            default -> super.getItemBySlot(slot);
        };
    }

    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand = stack;
            default -> super.setItemSlot(slot, stack);
        }
    }

    /** The entity answers first; if it does nothing, the held item is used on it. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction()) return result;
        if (!stack.isEmpty() && entity instanceof LivingEntity living) return stack.interactLivingEntity(this, living, hand);
        return InteractionResult.PASS;
    }

    public void attack(Entity target) {
        // Always 1 damage here, unlike Minecraft, which uses the attack damage attribute, the
        // weapon, critical hits and the attack cooldown.
        if (level() instanceof ServerLevel server) target.hurtServer(server, DamageSource.playerAttack(this), 1.0F);
    }

    @Override public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            cooldowns.tick();
            inventory.tick(server);
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.tag().put("Inventory", inventory.save());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.tag().getList("Inventory").ifPresent(inventory::load);
    }

    @Override public void copyStateFrom(Entity server) {
        super.copyStateFrom(server);
        inventory.copyFrom(((Player) server).inventory);
    }
}
