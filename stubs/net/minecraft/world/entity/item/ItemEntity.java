// Stand-in for Minecraft's ItemEntity: a dropped item stack that falls and is picked up by a nearby player.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends net.minecraft.world.entity.Entity {
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay = 10;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }

    /**
     * Minecraft's ItemEntity syncs its stack as entity data; this stub defines none, so clients
     * get the stack only through copyStateFrom.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    /**
     * Unlike Minecraft, these items keep no age, never despawn and never merge with nearby items.
     */
    @Override public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(onGround() ? 0.5 : 0.98));
        if (pickupDelay > 0) pickupDelay--;
        if (pickupDelay > 0) return;
        for (ServerPlayer player : level().getEntitiesOfClass(ServerPlayer.class, getBoundingBox().inflate(1.0, 0.5, 1.0), p -> p.isAlive())) {
            if (player.getInventory().add(item)) {
                host.Out.line("pickup", item.getHoverName().getString());
                discard();
                return;
            }
        }
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) { output.tag().put("Item", item.save()); }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        input.tag().getCompound("Item").ifPresent(tag -> item = ItemStack.load(tag));
    }

    @Override public void copyStateFrom(net.minecraft.world.entity.Entity server) {
        super.copyStateFrom(server);
        item = ((ItemEntity) server).item;
    }
}
