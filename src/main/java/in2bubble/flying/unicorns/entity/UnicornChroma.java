/*
 * Defines colour variants, each with a string id and a horn tint, and stores a variant on an item
 * stack. A stack's variant comes from a custom-data tag and falls back to one derived from the
 * identity UUID that UnicornWhistleItem reads. apply writes both the tag and the custom model data
 * string. migrate rewrites the stack when its model data disagrees with the resolved variant.
 */
package in2bubble.flying.unicorns.entity;

import in2bubble.flying.unicorns.item.UnicornWhistleItem;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;

public enum UnicornChroma {
	/**
	 * PEARL's -1 has every bit set, so it equals 0xFFFFFFFF, the same tint value as the spectrum
	 * entries.
	 */
	PEARL("pearl", -1), EMBER("ember", 0xFFFF8055), STORM("storm", 0xFF70CAFF), GROVE("grove", 0xFF87DB94),
	SPECTRUM_00("spectrum_00", 0xFFFFFFFF), SPECTRUM_01("spectrum_01", 0xFFFFFFFF), SPECTRUM_02("spectrum_02", 0xFFFFFFFF), SPECTRUM_03("spectrum_03", 0xFFFFFFFF),
	SPECTRUM_04("spectrum_04", 0xFFFFFFFF), SPECTRUM_05("spectrum_05", 0xFFFFFFFF), SPECTRUM_06("spectrum_06", 0xFFFFFFFF), SPECTRUM_07("spectrum_07", 0xFFFFFFFF),
	SPECTRUM_08("spectrum_08", 0xFFFFFFFF), SPECTRUM_09("spectrum_09", 0xFFFFFFFF), SPECTRUM_10("spectrum_10", 0xFFFFFFFF), SPECTRUM_11("spectrum_11", 0xFFFFFFFF),
	SPECTRUM_12("spectrum_12", 0xFFFFFFFF), SPECTRUM_13("spectrum_13", 0xFFFFFFFF), SPECTRUM_14("spectrum_14", 0xFFFFFFFF), SPECTRUM_15("spectrum_15", 0xFFFFFFFF),
	SPECTRUM_16("spectrum_16", 0xFFFFFFFF), SPECTRUM_17("spectrum_17", 0xFFFFFFFF), SPECTRUM_18("spectrum_18", 0xFFFFFFFF), SPECTRUM_19("spectrum_19", 0xFFFFFFFF),
	SPECTRUM_20("spectrum_20", 0xFFFFFFFF), SPECTRUM_21("spectrum_21", 0xFFFFFFFF), SPECTRUM_22("spectrum_22", 0xFFFFFFFF), SPECTRUM_23("spectrum_23", 0xFFFFFFFF),
	SPECTRUM_24("spectrum_24", 0xFFFFFFFF), SPECTRUM_25("spectrum_25", 0xFFFFFFFF), SPECTRUM_26("spectrum_26", 0xFFFFFFFF), SPECTRUM_27("spectrum_27", 0xFFFFFFFF);

	public final String id;
	public final int hornTint;
	UnicornChroma(String id, int tint) { this.id = id; this.hornTint = tint; }

	/**
	 * Linear scan; an unknown or null id gives PEARL.
	 */
	public static UnicornChroma fromId(String id) {
		for (UnicornChroma v : values()) if (v.id.equals(id)) return v;
		return PEARL;
	}

	/**
	 * floorMod maps negative hash codes into 0..31 across the 32 constants, so a hash of -1 gives
	 * SPECTRUM_27; reordering the constants changes every derived variant.
	 */
	public static UnicornChroma fromUuid(UUID id) {
		return id == null ? PEARL : values()[Math.floorMod(id.hashCode(), values().length)];
	}

	public static UnicornChroma of(ItemStack stack) {
		CustomData data = stack.get(DataComponents.CUSTOM_DATA);
		// A missing component or key falls back to the variant derived from the stack's identity.
		String id = data == null ? "" : data.copyTag().getStringOr("UnicornChroma", "");
		return id.isEmpty() ? fromUuid(UnicornWhistleItem.identity(stack)) : fromId(id);
	}

	public void apply(ItemStack stack) {
		CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString("UnicornChroma", this.id));
		// The id is the only model-data string, and migrate compares it at index 0.
		stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(), List.of(), List.of(this.id), List.of()));
	}

	public static void migrate(ItemStack stack) {
		// Stacks without an identity are left untouched.
		if (UnicornWhistleItem.identity(stack) == null) return;
		UnicornChroma chroma = of(stack);
		CustomModelData model = stack.get(DataComponents.CUSTOM_MODEL_DATA);
		if (model == null || !chroma.id.equals(model.getString(0))) chroma.apply(stack);
	}
}
