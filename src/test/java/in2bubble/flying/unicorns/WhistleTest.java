/*
 * Checks the unicorn whistle from crafting to recall. It covers binding a horn to its unicorn, the
 * recipe's slot rules, calling loaded and unloaded unicorns, the hint given on a unicorn, and the
 * data carried by older stacks. horn() leaves a sheared horn, gold and amethyst in the inventory,
 * and CRAFT places them in the whistle pattern. unicorn() returns the first unicorn in the
 * player's level. The later tests call UnicornWhistleRecipe, UnicornWhistleItem, UnicornChroma and
 * UnicornRecall directly on hand-built stacks and NBT tags, using bound() and entity() to write
 * the tag layouts those methods read.
 */
package in2bubble.flying.unicorns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import in2bubble.flying.unicorns.entity.UnicornChroma;
import in2bubble.flying.unicorns.entity.UnicornEntity;
import in2bubble.flying.unicorns.entity.UnicornRecall;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;
import in2bubble.flying.unicorns.item.UnicornWhistleRecipe;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;

class WhistleTest {
    /**
     * Amethyst goes in the top-left, gold in the centre and the horn in the bottom-right of a 3 by
     * 3 grid, with - marking empty slots.
     */
    static final String CRAFT = "craft minecraft:amethyst_shard - - - minecraft:gold_ingot - - - in2bubble_flying_unicorns:unicorn_horn";
    /** Shears a new unicorn for its horn and takes gold and amethyst; returns the unicorn's id. */
    static String horn(Play play) {
        String id = summon(play);
        play.run("tick 20");
        var u = unicorn(play);
        // After shearing, the player is moved onto the unicorn's position and 15 ticks pass before
        // gold and amethyst are given.
        play.run("give minecraft:shears", "interact " + id, "tp " + u.getX() + " " + u.getY() + " " + u.getZ(), "tick 15",
                "give minecraft:gold_ingot", "give minecraft:amethyst_shard");
        return id;
    }

    static String summon(Play play) {
        // Keeps the digits after the '#' that follows the summon entry's name.
        return play.run("summon in2bubble_flying_unicorns:unicorn 2 70 2").replaceAll("(?s).*\\[summon\\] \\S+ #(\\d+).*", "$1");
    }

    static UnicornEntity unicorn(Play play) {
        // Returns null when no unicorn is loaded in the player's level.
        for (Entity e : play.launcher.player().level().getAllEntities()) if (e instanceof UnicornEntity u) return u;
        return null;
    }

    @Test void craftingTheWhistleFromABoundHorn(@TempDir Path world) {
        try (Play play = new Play(world)) {
            horn(play);
            // The grid with the horn one slot off crafts nothing. The correct grid gives a whistle
            // named after the first 8 characters of the unicorn's uuid in upper case, carrying its
            // uuid, name and chroma.
            String out = play.run("craft minecraft:amethyst_shard - - - minecraft:gold_ingot - - in2bubble_flying_unicorns:unicorn_horn -", CRAFT);
            String id = unicorn(play).getUUID().toString(), chroma = unicorn(play).chroma().id;
            assertTrue(out.contains("[craft] nothing\n[craft] 1x in2bubble_flying_unicorns:unicorn_whistle name=\"Unicorn's Whistle ["
                    + id.substring(0, 8).toUpperCase() + "]\" data={BoundUnicorn:\"" + id + "\",SourceUnicornName:\"Unicorn\",UnicornChroma:\""
                    + chroma + "\"} model=strings=[" + chroma + "]"), out);
            // A freshly given unbound horn crafts nothing.
            out = play.run("give in2bubble_flying_unicorns:unicorn_horn", "give minecraft:gold_ingot", "give minecraft:amethyst_shard", CRAFT);
            assertTrue(out.endsWith("[craft] nothing\n"), out);
        }
    }

    @Test void whistleCallsALoadedUnicornWhichLandsBesideThePlayer(@TempDir Path world) {
        try (Play play = new Play(world)) {
            var player = play.launcher.player();
            String out = play.run("give in2bubble_flying_unicorns:unicorn_whistle", "use", "tick 8");
            // An unbound whistle reports so, and the player is not left using it.
            assertTrue(out.contains("[overlay] This whistle is not bound to a unicorn") && !player.isUsingItem(), out);
            String id = horn(play);
            // Before the player tames it, the bound unicorn refuses the call.
            assertTrue(play.run(CRAFT, "use", "tick 8", "release").contains("[overlay] This unicorn is not yours"));
            out = play.run("tame " + id, "ride " + id, "use", "tick 8", "release", "dismount");
            // While the player rides it, the use is consumed but the unicorn is reported as
            // carrying a rider.
            assertTrue(out.contains("[use] MAIN_HAND CONSUME") && out.contains("[overlay] Your unicorn is carrying a rider"), out);
            out = play.run("use", "tick 8");
            double distance = Math.sqrt(unicorn(play).distanceToSqr(player));
            // A heard call leaves the unicorn more than 41 and less than 67 blocks from the
            // player.
            assertTrue(out.contains("[overlay] Unicorn hears your call") && out.contains("unicorn.horn_") && distance > 41 && distance < 67, out);
            // Up to 50 steps of 10 ticks are allowed for the arrival message.
            for (int i = 0; i < 50 && !out.contains("has arrived"); i++) out += play.run("tick 10");
            // On arrival it must be within 11 blocks, since 121 is 11 squared.
            assertTrue(out.contains("[particles] minecraft:end_rod x18") && out.contains("[overlay] Unicorn has arrived")
                    && out.contains("unicorn.bond_") && unicorn(play).distanceToSqr(player) < 121, out);
            out = play.run("inv", "use");
            // Right after arrival the whistle is on cooldown and another use fails.
            assertTrue(out.contains("main hand cooldown: ") && out.endsWith("[use] MAIN_HAND FAIL\n"), out);
        }
    }

    @Test void aRecalledUnicornLandsWhenItsOwnerLeavesAndNoPadIsSafe(@TempDir Path world) {
        try (Play play = new Play(world)) {
            // The player treads water, where no pad is safe, so the unicorn circles above them.
            play.run(CRAFT, "tame " + horn(play), "tp 200 90 0", "tick 40", "use", "tick 8", "release", "tick 200");
            UnicornEntity unicorn = unicorn(play);
            // It is still flying and within 20 blocks of the player.
            assertTrue(unicorn.isFlying() && unicorn.distanceToSqr(play.launcher.player()) < 20 * 20);
            // Another player beside the unicorn keeps its chunks loaded while the owner is in the nether.
            ((ServerLevel) unicorn.level()).getChunkSource().addTicketWithRadius(new TicketType(0L, 0), unicorn.chunkPosition(), 3);
            play.run("tp 0 80 0 the_nether", "tick 300");
            // With the owner in the nether, the unicorn must land rather than be removed.
            assertFalse(unicorn.isFlying() || unicorn.isRemoved());
        }
    }

    @Test void whistleFindsAnUnloadedUnicornByItsIndexThenByTheRegionFiles(@TempDir Path world) throws Exception {
        try (Play play = new Play(world)) {
            play.run(CRAFT, "tame " + horn(play), "tp 1000 67 0", "tick 5");
            // At x 1000 the unicorn is not loaded, so unicorn() finds none.
            assertNull(unicorn(play));
            String out = play.run("use", "tick 20");
            // The call first prints a search, then brings the unicorn 41 to 67 blocks from the
            // player.
            assertTrue(out.contains("Searching for your unicorn...") && out.contains("hears your call"), out);
            double distance = Math.sqrt(unicorn(play).distanceToSqr(play.launcher.player()));
            assertTrue(distance > 41 && distance < 67, out);
            Path index = world.resolve("data/in2bubble_flying_unicorns/unicorn_locations.json");
            play.run("tp 2 67 2", "tick 5", "save");
            Files.delete(index);
            out = play.run("reload", "use", "tick 40");
            // Without the index the unicorn is still found, and the index file does not reappear
            // within the 40 ticks.
            assertTrue(out.contains("Searching for your unicorn...") && out.contains("hears your call") && !Files.exists(index), out);
            play.run("tp 1000 67 0", "tick 5", "save");
            Files.delete(index);
            // With the entity files deleted as well there is nothing to find. The unicorn cannot
            // come, and no cooldown is set.
            try (var files = Files.list(world.resolve("entities"))) { for (Path f : files.toList()) Files.delete(f); }
            out = play.run("reload", "use", "tick 40", "release", "inv");
            assertTrue(out.contains("Searching for your unicorn...") && out.contains("cannot come right now")
                    && !out.contains("cooldown"), out);
        }
    }

    @Test void whistleOnAUnicornHintsAtCraftingAndCarriedHornsGetModelData(@TempDir Path world) {
        try (Play play = new Play(world)) {
            String out = play.run("give in2bubble_flying_unicorns:unicorn_whistle", "interact " + summon(play));
            // Using an unbound whistle on a unicorn gives a crafting hint.
            assertTrue(out.contains("[overlay] Craft a bound horn with amethyst and gold to make a whistle"), out);
            UUID id = UUID.randomUUID();
            // legacy carries only a uuid. ember carries a uuid and a chroma but no model data.
            ItemStack legacy = bound(new ItemStack(In2bubble.UNICORN_HORN), id, null), ember = bound(new ItemStack(In2bubble.UNICORN_WHISTLE), id, "ember");
            play.launcher.player().getInventory().add(legacy);
            play.launcher.player().getInventory().add(ember);
            out = play.run("tick 1", "inv");
            // After a tick, the carried horn gains the chroma fromUuid gives for its uuid, with
            // matching model strings. The whistle keeps its stored ember chroma.
            assertTrue(out.contains("unicorn_horn data={BoundUnicorn:\"" + id + "\",UnicornChroma:\"" + UnicornChroma.fromUuid(id).id
                    + "\"} model=strings=[" + UnicornChroma.fromUuid(id).id + "]"), out);
            assertTrue(out.contains("unicorn_whistle data={BoundUnicorn:\"" + id + "\",UnicornChroma:\"ember\"} model=strings=[ember]"), out);
        }
    }

    /** A stack from before chromas were carried: identity only, or with a chroma but no model data. */
    static ItemStack bound(ItemStack stack, Object id, String chroma) {
        // id is written as a string, and the chroma is written only when it is not null.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putString("BoundUnicorn", id.toString());
            if (chroma != null) tag.putString("UnicornChroma", chroma);
        });
        return stack;
    }

    @Test void recipeNeedsAmethystGoldAndABoundHornInTheirSlotsAndNothingElse() {
        UUID id = UUID.randomUUID();
        ItemStack horn = new ItemStack(In2bubble.UNICORN_HORN);
        // The horn is bound to id under the name Sky and given the STORM chroma.
        UnicornWhistleItem.setIdentity(horn, id, "Sky");
        UnicornChroma.STORM.apply(horn);
        UnicornWhistleRecipe recipe = new UnicornWhistleRecipe();
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(0, new ItemStack(Items.AMETHYST_SHARD));
        grid.set(4, new ItemStack(Items.GOLD_INGOT));
        grid.set(8, horn);
        // Amethyst in slot 0, gold in 4 and the bound horn in 8 assemble a whistle with the same
        // uuid and chroma.
        ItemStack whistle = recipe.assemble(CraftingInput.of(3, 3, grid));
        assertTrue(recipe.matches(CraftingInput.of(3, 3, grid), null) && whistle.is(In2bubble.UNICORN_WHISTLE));
        assertEquals(id, UnicornWhistleItem.identity(whistle));
        assertEquals(UnicornChroma.STORM, UnicornChroma.of(whistle));
        // The same nine stacks as a 9 by 1 input do not match, so the grid's shape counts as well
        // as its contents.
        assertFalse(recipe.matches(CraftingInput.of(9, 1, grid), null));
        // Slots 1 to 7, skipping the gold at 4, are filled with wheat one at a time, and each time
        // assemble returns an empty stack.
        for (int slot = 1; slot < 8; slot++) {
            if (slot == 4) continue;
            grid.set(slot, new ItemStack(Items.WHEAT));
            assertTrue(recipe.assemble(CraftingInput.of(3, 3, grid)).isEmpty(), "slot " + slot);
            grid.set(slot, ItemStack.EMPTY);
        }
        grid.set(8, new ItemStack(In2bubble.UNICORN_HORN));
        // An unbound horn in slot 8 does not match, and neither does the bound horn swapped with
        // the gold.
        assertFalse(recipe.matches(CraftingInput.of(3, 3, grid), null));
        grid.set(8, new ItemStack(Items.GOLD_INGOT));
        grid.set(4, horn);
        assertFalse(recipe.matches(CraftingInput.of(3, 3, grid), null));
    }

    @Test void identityIsTheBoundUuidOrNothing() {
        UUID id = UUID.randomUUID();
        assertNull(UnicornWhistleItem.identity(new ItemStack(In2bubble.UNICORN_WHISTLE)));
        // A missing tag, or a BoundUnicorn string that is not a uuid, gives null.
        assertNull(UnicornWhistleItem.identity(bound(new ItemStack(In2bubble.UNICORN_WHISTLE), "not-a-uuid", null)));
        assertEquals(id, UnicornWhistleItem.identity(bound(new ItemStack(In2bubble.UNICORN_HORN), id, null)));
        // A horn without a chroma takes fromUuid's chroma, and an unknown chroma name falls back
        // to PEARL.
        assertEquals(UnicornChroma.fromUuid(id), UnicornChroma.of(bound(new ItemStack(In2bubble.UNICORN_HORN), id, null)));
        assertEquals(UnicornChroma.PEARL, UnicornChroma.of(bound(new ItemStack(In2bubble.UNICORN_HORN), id, "no_such_chroma")));
    }

    @Test void chunkTagMatchesTheUnicornAmongNestedPassengers() {
        // The two longs are the four ints of the UUID int array in order: 0x80000001 and
        // 0xFFFFFFFE form the high long, and 0x7FFFFFFF and 0x80000000 the low one. Set sign bits
        // test the ints' sign handling.
        UUID id = new UUID(0x80000001_FFFFFFFEL, 0x7FFFFFFF_80000000L);
        CompoundTag unicorn = entity("in2bubble_flying_unicorns:unicorn", 0x80000001, 0xFFFFFFFE, 0x7FFFFFFF, 0x80000000);
        CompoundTag horse = entity("minecraft:horse", 1, 2, 3, 4), chunk = new CompoundTag();
        ListTag riders = new ListTag(), entities = new ListTag();
        riders.add(unicorn);
        horse.put("Passengers", riders);
        // The zombie has the same uuid but another type, and the unicorn sits as a passenger on a
        // horse. contains must therefore check the type and search passengers.
        entities.add(entity("minecraft:zombie", 0x80000001, 0xFFFFFFFE, 0x7FFFFFFF, 0x80000000));
        entities.add(horse);
        chunk.put("Entities", entities);
        assertTrue(UnicornRecall.contains(chunk, id));
        // A uuid differing only in its last bit does not match.
        assertFalse(UnicornRecall.contains(chunk, new UUID(0x80000001_FFFFFFFEL, 0x7FFFFFFF_80000001L)));
        unicorn.putString("id", "minecraft:horse");
        // Once the nested tag's type becomes horse, the only tag left with that uuid is the
        // zombie, and it does not match.
        assertFalse(UnicornRecall.contains(chunk, id));
    }

    static CompoundTag entity(String type, int... uuid) {
        // Builds a minimal entity tag holding only an id and a UUID int array.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", type);
        tag.putIntArray("UUID", uuid);
        return tag;
    }
}
