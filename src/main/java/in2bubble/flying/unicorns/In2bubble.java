/*
 * Common entry point. The static fields register the unicorn entity type and three items with the
 * game registries when the class loads. onInitialize then registers the whistle recipe serializer,
 * the sounds, habitats and recall hooks, and the unicorn's default attributes. It also places the
 * items in vanilla creative tabs, registers the flight packets, and adds a per-level end-of-tick
 * pass. That pass hands every unicorn first to UnicornRecall.observe and then to its own
 * tickFlight.
 */
package in2bubble.flying.unicorns;

import in2bubble.flying.unicorns.entity.UnicornEntity;
import in2bubble.flying.unicorns.entity.UnicornHabitats;
import in2bubble.flying.unicorns.entity.UnicornRecall;
import in2bubble.flying.unicorns.item.UnicornWhistleItem;
import in2bubble.flying.unicorns.item.UnicornWhistleRecipe;

import net.fabricmc.api.ModInitializer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entry point: registers the unicorn entity, its items, sounds and
 * server-side hooks.
 */
public class In2bubble implements ModInitializer {
    /**
     * Namespace for every id this mod registers.
     */
    public static final String MOD_ID = "in2bubble_flying_unicorns";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in this mod's namespace, so id("unicorn") and the hand-built
     * identifiers in other files share MOD_ID.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // ========== Unicorn entity registration ==========

    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.entity.EntityType<?>> UNICORN_KEY =
            net.minecraft.resources.ResourceKey.create(
                    Registries.ENTITY_TYPE,
                    id("unicorn"));

    /**
     * Registers the entity type as the class is initialized. The hitbox is 1.3965 wide and 1.6
     * tall, a rider attaches at height 1.44375, and clients track it within a range of 10. It must
     * be declared before UNICORN_SPAWN_EGG, because static fields initialize in textual order and
     * the egg reads UNICORN.
     */
    public static final net.minecraft.world.entity.EntityType<UnicornEntity> UNICORN = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            UNICORN_KEY,
            net.minecraft.world.entity.EntityType.Builder
                    .of(UnicornEntity::new, MobCategory.CREATURE)
                    .sized(1.3965f, 1.6f)
                    .passengerAttachments(1.44375f)
                    .clientTrackingRange(10)
                    .build(UNICORN_KEY));

    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> EGG_KEY =
            net.minecraft.resources.ResourceKey.create(Registries.ITEM, id("unicorn_spawn_egg"));

    /**
     * The spawn egg is bound to UNICORN through its item properties.
     */
    public static final net.minecraft.world.item.Item UNICORN_SPAWN_EGG = Registry.register(
            BuiltInRegistries.ITEM,
            EGG_KEY,
            new net.minecraft.world.item.SpawnEggItem(new net.minecraft.world.item.Item.Properties()
                    .setId(EGG_KEY)
                    .spawnEgg(UNICORN)));

    // Unicorn Whistle: single-stack, rare item.
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> WHISTLE_KEY =
            net.minecraft.resources.ResourceKey.create(Registries.ITEM, id("unicorn_whistle"));

    public static final net.minecraft.world.item.Item UNICORN_WHISTLE = Registry.register(
            BuiltInRegistries.ITEM,
            WHISTLE_KEY,
            new UnicornWhistleItem(new net.minecraft.world.item.Item.Properties()
                    .setId(WHISTLE_KEY)
                    .stacksTo(1)
                    .rarity(net.minecraft.world.item.Rarity.RARE)));

    /**
     * Uses the default (vanilla) namespace rather than MOD_ID, so paths such as "ingredients"
     * select the game's own creative tabs.
     */
    private static net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> creativeTab(String path) {
        return net.minecraft.resources.ResourceKey.create(
                Registries.CREATIVE_MODE_TAB,
                Identifier.withDefaultNamespace(path));
    }

    // Unicorn Horn: migrates its chroma data while carried in an inventory.
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.item.Item> HORN_KEY =
            net.minecraft.resources.ResourceKey.create(Registries.ITEM, id("unicorn_horn"));

    public static final net.minecraft.world.item.Item UNICORN_HORN = Registry.register(
            BuiltInRegistries.ITEM, HORN_KEY,
            new net.minecraft.world.item.Item(new net.minecraft.world.item.Item.Properties()
                    .setId(HORN_KEY)) {
                // Runs the parent tick first, then has UnicornChroma migrate the stack's data on
                // each tick the stack spends in an inventory on a server level.
                @Override
                public void inventoryTick(net.minecraft.world.item.ItemStack stack,
                        net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity entity,
                        net.minecraft.world.entity.EquipmentSlot slot) {
                    super.inventoryTick(stack, level, entity, slot);
                    in2bubble.flying.unicorns.entity.UnicornChroma.migrate(stack);
                }
            });

    @Override
    public void onInitialize() {
        // The serializer id must match the one the whistle-binding recipe data refers to, or those
        // recipes cannot be read.
        Registry.register(
                BuiltInRegistries.RECIPE_SERIALIZER,
                id("unicorn_whistle_binding"),
                UnicornWhistleRecipe.SERIALIZER);

        // UnicornSounds.register fills the sound bank arrays. Until it runs, every bank entry is
        // null.
        UnicornSounds.register();
        UnicornHabitats.register();
        UnicornRecall.register();

        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents
                .modifyOutputEvent(creativeTab("ingredients"))
                .register(entries -> entries.accept(UNICORN_HORN));

        // A living entity type needs default attributes before it can spawn. The unicorn reuses
        // the base horse attribute set.
        net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.register(
                UNICORN,
                net.minecraft.world.entity.animal.equine.AbstractHorse.createBaseHorseAttributes());

        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents
                .modifyOutputEvent(creativeTab("spawn_eggs"))
                .register(entries -> entries.accept(UNICORN_SPAWN_EGG));

        // Whistle goes in the Tools & Utilities tab.
        net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents
                .modifyOutputEvent(creativeTab("tools_and_utilities"))
                .register(entries -> entries.accept(UNICORN_WHISTLE));

        HorseFlightNetworking.registerServerPackets();

        // Per-level server tick: recall tracking and flight update for every unicorn.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_LEVEL_TICK.register(level -> {
            for (net.minecraft.world.entity.Entity entity : level.getAllEntities()) {
                if (entity instanceof UnicornEntity unicorn) {
                    UnicornRecall.observe(unicorn);
                    unicorn.tickFlight();
                }
            }
        });

        LOGGER.info("Unicorn registered: independent GeckoLib entity with wild sky-roaming AI.");
    }
}
