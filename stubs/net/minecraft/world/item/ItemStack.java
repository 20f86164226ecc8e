// Stand-in for Minecraft's ItemStack: a count of one item with its data components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(count + amount); }

    public void shrink(int amount) { setCount(count - amount); }

    public int getMaxStackSize() { return getItem().getMaxStackSize(); }

    /**
     * Always shrinks here; Minecraft skips the shrink for an entity with infinite materials, such
     * as a creative player.
     */
    public void consume(int amount, LivingEntity entity) { shrink(amount); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) { return (T) components.get(type); }

    public <T> T set(DataComponentType<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    /** Wears a damageable item down by the amount and breaks it at its durability. */
    public void hurtAndBreak(int amount, LivingEntity entity, InteractionHand hand) {
        // Unlike Minecraft, neither Unbreaking nor creative mode spares the item here, and
        // breaking plays no sound.
        if (getItem().getMaxDamage() <= 0) return;
        int damage = Objects.requireNonNullElse(get(DataComponents.DAMAGE), 0) + amount;
        set(DataComponents.DAMAGE, damage);
        if (damage >= getItem().getMaxDamage()) shrink(1);
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName();
    }

    // ---- item hooks ----

    public InteractionResult use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    public InteractionResult interactLivingEntity(Player player, LivingEntity target, InteractionHand hand) {
        return getItem().interactLivingEntity(this, player, target, hand);
    }

    public void onUseTick(Level level, LivingEntity user, int remaining) { getItem().onUseTick(level, user, this, remaining); }

    public ItemStack finishUsingItem(Level level, LivingEntity user) { return getItem().finishUsingItem(this, level, user); }

    public void releaseUsing(Level level, LivingEntity user, int remaining) { getItem().releaseUsing(this, level, user, remaining); }

    public int getUseDuration(LivingEntity user) { return getItem().getUseDuration(this, user); }

    public void inventoryTick(ServerLevel level, Entity holder, EquipmentSlot slot) { getItem().inventoryTick(this, level, holder, slot); }

    // ---- saving ----

    public CompoundTag save() {
        // Only custom data, custom name, damage and custom model data are written; Minecraft
        // writes every changed component, so any other component set here is lost on reload.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CustomData data = get(DataComponents.CUSTOM_DATA);
        if (data != null) tag.put("custom_data", data.copyTag());
        Component name = get(DataComponents.CUSTOM_NAME);
        if (name != null) tag.put("custom_name", saveComponent(name));
        Integer damage = get(DataComponents.DAMAGE);
        if (damage != null) tag.putInt("damage", damage);
        CustomModelData model = get(DataComponents.CUSTOM_MODEL_DATA);
        if (model != null) {
            // Custom model data flags are not written, and load passes an empty list for them, so
            // they are lost, unlike in Minecraft.
            ListTag strings = new ListTag(), floats = new ListTag(), colors = new ListTag();
            model.strings().forEach(s -> strings.add(new StringTag(s)));
            model.floats().forEach(f -> floats.add(new FloatTag(f)));
            model.colors().forEach(c -> colors.add(new IntTag(c)));
            CompoundTag modelTag = new CompoundTag();
            modelTag.put("strings", strings);
            modelTag.put("floats", floats);
            modelTag.put("colors", colors);
            tag.put("custom_model_data", modelTag);
        }
        return tag;
    }

    public static ItemStack load(CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        if (item == null) return EMPTY;
        ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
        tag.getCompound("custom_data").ifPresent(data -> stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data)));
        tag.getCompound("custom_name").ifPresent(name -> stack.set(DataComponents.CUSTOM_NAME, loadComponent(name)));
        if (tag.contains("damage")) stack.set(DataComponents.DAMAGE, tag.getIntOr("damage", 0));
        tag.getCompound("custom_model_data").ifPresent(model -> stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(
                values(model, "floats", t -> ((FloatTag) t).value()), List.of(),
                values(model, "strings", t -> ((StringTag) t).value()), values(model, "colors", t -> ((IntTag) t).value()))));
        return stack;
    }

    private static <T> List<T> values(CompoundTag tag, String key, java.util.function.Function<Tag, T> read) {
        List<T> out = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty(key)) out.add(read.apply(t));
        return out;
    }

    private static CompoundTag saveComponent(Component component) {
        CompoundTag tag = new CompoundTag();
        if (component.key() == null) {
            tag.putString("text", component.text());
            return tag;
        }
        tag.putString("translate", component.key());
        ListTag with = new ListTag();
        for (Object arg : component.args()) with.add(saveComponent(arg instanceof Component c ? c : Component.literal(String.valueOf(arg))));
        tag.put("with", with);
        return tag;
    }

    private static Component loadComponent(CompoundTag tag) {
        if (!tag.contains("translate")) return Component.literal(tag.getStringOr("text", ""));
        List<Object> args = new ArrayList<>();
        for (Tag t : tag.getListOrEmpty("with")) args.add(loadComponent((CompoundTag) t));
        return Component.translatable(tag.getStringOr("translate", ""), args.toArray());
    }

    @Override public String toString() { return isEmpty() ? "empty" : count + "x " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
