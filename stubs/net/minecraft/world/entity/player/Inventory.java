// Stand-in for Minecraft's Inventory: 36 slots with a selected hotbar slot, and the off hand.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final Player player;
    private final ItemStack[] items = new ItemStack[36];
    public ItemStack offhand = ItemStack.EMPTY;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() { return items.length; }

    public ItemStack getItem(int slot) { return items[slot]; }

    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    public ItemStack getSelectedItem() { return items[selected]; }

    /** Merges into matching stacks, then fills empty slots; what does not fit stays in the given stack. */
    public boolean add(ItemStack stack) {
        // Minecraft tries the selected slot and the off hand first; this stub scans from slot 0.
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                slot.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                // The whole remainder goes into one slot even past its max size, where Minecraft
                // would split it, e.g. a stack of 100 into 64 and 36.
                items[i] = stack.copy();
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    public void tick(ServerLevel level) {
        for (int i = 0; i < items.length; i++) {
            if (!items[i].isEmpty()) items[i].inventoryTick(level, player, i == selected ? EquipmentSlot.MAINHAND : null);
        }
        if (!offhand.isEmpty()) offhand.inventoryTick(level, player, EquipmentSlot.OFFHAND);
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i <= items.length; i++) {
            ItemStack stack = i < items.length ? items[i] : offhand;
            if (stack.isEmpty()) continue;
            CompoundTag tag = stack.save();
            tag.putInt("Slot", i);
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (Tag tag : list) {
            CompoundTag compound = (CompoundTag) tag;
            int slot = compound.getIntOr("Slot", 0);
            if (slot == items.length) offhand = ItemStack.load(compound);
            else items[slot] = ItemStack.load(compound);
        }
    }

    void copyFrom(Inventory other) {
        System.arraycopy(other.items, 0, items, 0, items.length);
        offhand = other.offhand;
        selected = other.selected;
    }
}
