/*
 * A custom crafting recipe that turns a bound horn into a whistle carrying the horn's identity,
 * name and chroma. It requires a 3×3 grid with an amethyst shard in the top-left slot, a gold
 * ingot in the centre, a bound horn in the bottom-right and every other slot empty. matches and
 * assemble share the same source check. The serializer stores no data and always rebuilds the
 * recipe with the default horn and whistle items.
 */
package in2bubble.flying.unicorns.item;

import com.mojang.serialization.MapCodec;

import in2bubble.flying.unicorns.In2bubble;
import in2bubble.flying.unicorns.entity.UnicornChroma;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/** Crafts a whistle bound to the same unicorn as the bound horn in the grid. */
public final class UnicornWhistleRecipe extends CustomRecipe {
    public static final RecipeSerializer<UnicornWhistleRecipe> SERIALIZER =
            new RecipeSerializer<>(MapCodec.unit(UnicornWhistleRecipe::new),
                    StreamCodec.of((RegistryFriendlyByteBuf buffer, UnicornWhistleRecipe recipe) -> {},
                            (RegistryFriendlyByteBuf buffer) -> new UnicornWhistleRecipe()));

    private final Item hornItem;
    private final Item whistleItem;

    public UnicornWhistleRecipe() {
        this(In2bubble.UNICORN_HORN, In2bubble.UNICORN_WHISTLE);
    }

    public UnicornWhistleRecipe(Item hornItem, Item whistleItem) {
        this.hornItem = hornItem;
        this.whistleItem = whistleItem;
    }

    private ItemStack source(CraftingInput input) {
        // A smaller grid never matches, even if it holds the right items.
        if (input.width() != 3 || input.height() != 3) return ItemStack.EMPTY;
        if (!input.getItem(0).is(Items.AMETHYST_SHARD) || !input.getItem(4).is(Items.GOLD_INGOT)) return ItemStack.EMPTY;
        ItemStack horn = input.getItem(8);
        // A horn without a parseable bound UUID is rejected. This also guarantees that the custom
        // data read in assemble is present.
        if (!horn.is(hornItem) || UnicornWhistleItem.identity(horn) == null) return ItemStack.EMPTY;
        for (int i = 0; i < 9; i++) {
            // Slots 0, 4 and 8 were checked above, and any item in the other six slots rejects the
            // grid.
            if (i != 0 && i != 4 && i != 8 && !input.getItem(i).isEmpty()) return ItemStack.EMPTY;
        }
        return horn;
    }

    @Override public boolean matches(CraftingInput input, Level level) {
        return !source(input).isEmpty();
    }

    @Override public ItemStack assemble(CraftingInput input) {
        ItemStack horn = source(input);
        if (horn.isEmpty()) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(whistleItem);
        String name = horn.get(DataComponents.CUSTOM_DATA).copyTag()
                .getStringOr("SourceUnicornName", "Unicorn");
        // Passing false names the result as a whistle, even though the horn's item would otherwise
        // select the horn wording.
        UnicornWhistleItem.setIdentity(result, UnicornWhistleItem.identity(horn), name, false);
        // The horn's chroma overwrites the UUID-derived chroma that setIdentity just applied.
        UnicornChroma.of(horn).apply(result);
        return result;
    }

    @Override public RecipeSerializer<UnicornWhistleRecipe> getSerializer() {
        return SERIALIZER;
    }
}
