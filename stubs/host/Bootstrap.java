// Host part: the vanilla content the game would register before mods load.
package host;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private Bootstrap() {}

    static void vanilla() {
        AttributeSupplier.setDefault(EntityType.HORSE, AbstractHorse.createBaseHorseAttributes());
        AttributeSupplier.setDefault(EntityType.ZOMBIE, new AttributeSupplier.Builder().maxHealth(20).movementSpeed(0.23));
        AttributeSupplier.setDefault(EntityType.PLAYER, new AttributeSupplier.Builder().maxHealth(20).movementSpeed(0.1));
        // Each tab here holds only the few items listed, far fewer than the game's tabs of these
        // names.
        tab("ingredients", new CreativeModeTab(List.of(Items.WHEAT, Items.GOLD_INGOT, Items.AMETHYST_SHARD)));
        tab("spawn_eggs", new CreativeModeTab(List.of(Items.HORSE_SPAWN_EGG, Items.ZOMBIE_SPAWN_EGG)));
        tab("tools_and_utilities", new CreativeModeTab(List.of(Items.SHEARS, Items.SADDLE)));
    }

    private static void tab(String name, CreativeModeTab tab) {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name), tab);
    }
}
