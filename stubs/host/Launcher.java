// Host part: the launcher. It loads the mod's entrypoints from fabric.mod.json as Fabric would, starts the integrated
// server with one player and the client that mirrors it, and plays the player's actions read one a line.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.imageio.ImageIO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeManager;

public final class Launcher {
    private static boolean modLoaded;
    private final Path world;
    private final long seed;
    private final Minecraft client = new Minecraft();
    private MinecraftServer server;
    private Commands commands;
    private RecipeManager recipes;
    private ServerPlayer player;

    public Launcher(Path world, long seed) {
        this.world = world;
        this.seed = seed;
        loadMod();
        RandomSource.reseed(seed);
        Entity.resetIds();
        SoundLog.drain(); // nothing heard by an earlier launcher in this JVM
        startServer();
    }

    public static void main(String[] args) throws Exception {
        // Log lines are printed with the rest, at info level whatever the build tool around the launcher set.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Launcher launcher = new Launcher(Path.of(args.length > 0 ? args[0] : "run/world"), args.length > 1 ? Long.parseLong(args[1]) : 20261217L);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && launcher.run(line)) {}
        launcher.quit();
    }

    /** Fabric's part: the vanilla content, then the mod's language, mixins and entrypoints, once per run. */
    private static synchronized void loadMod() {
        if (modLoaded) return;
        modLoaded = true;
        Bootstrap.vanilla();
        Lang.load("/assets/in2bubble_flying_unicorns/lang/en_us.json");
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Mixins.apply only checks accessor targets and collects HEAD injectors; unlike Mixin, it
        // rewrites no target class.
        mod.getAsJsonArray("mixins").forEach(config -> Mixins.apply(config.getAsString()));
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        try {
            // Each entry must name a class with a no-argument constructor; Fabric also accepts
            // entries that name a field or method with ::, which fail here.
            for (var name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            for (var name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load an entrypoint of " + mod.get("id"), e);
        }
    }

    private void startServer() {
        server = new MinecraftServer(world, seed);
        commands = Commands.create(server);
        recipes = new RecipeManager();
        player = server.placePlayer();
        Connection.server = server;
        Connection.player = player;
        client.level = null;
        client.player = null;
    }

    public void quit() {
        if (server == null) return;
        server.stop();
        server = null;
        Connection.server = null;
        Connection.player = null;
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    public Minecraft client() { return client; }

    /** Plays one action line; false after quit. Anything the line throws is printed whole. */
    public boolean run(String line) {
        line = line.strip();
        int comment = line.indexOf('#');
        if (comment >= 0 && !line.startsWith("/")) line = line.substring(0, comment).strip();
        if (line.isEmpty()) return true;
        try {
            return act(line);
        } catch (Throwable e) {
            e.printStackTrace(Out.stream);
            return true;
        }
    }

    private boolean act(String line) throws Exception {
        if (line.startsWith("/")) {
            commands.performPrefixedCommand(new CommandSourceStack(player), line);
            return true;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "op" -> player.setPermissionLevel(Integer.parseInt(a[1]));
            case "tp" -> player.teleportTo(a.length > 4 ? level(a[4]) : player.level(), d(a[1]), d(a[2]), d(a[3]), Set.of(),
                    player.getYRot(), player.getXRot(), false);
            case "look" -> {
                player.setYRot((float) d(a[1]));
                player.setXRot((float) d(a[2]));
            }
            case "give" -> {
                player.getInventory().add(player.getMainHandItem());
                player.getInventory().setItem(player.getInventory().selected, new ItemStack(item(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 1));
            }
            case "offhand" -> player.getInventory().offhand = a[1].equals("-") ? ItemStack.EMPTY : new ItemStack(item(a[1]));
            case "inv" -> inventory();
            case "useon" -> Out.line("use", player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])))).name());
            case "use" -> use();
            case "release" -> player.releaseUsingItem();
            case "interact" -> Out.line("interact", player.interactOn(entity(a[1]), InteractionHand.MAIN_HAND).name());
            case "attack" -> player.attack(entity(a[1]));
            case "tame" -> ((AbstractHorse) entity(a[1])).tameWithName(player);
            case "ride" -> player.startRiding(entity(a[1]));
            case "dismount" -> player.stopRiding();
            case "key" -> key(a[1]).setDown(a[2].equals("down"));
            case "screen" -> client.gui.setScreen(a[1].equals("open") ? new Screen() : null);
            case "summon" -> summon(a);
            case "creative" -> creative(a[1]);
            case "craft" -> craft(a);
            case "entities" -> entities(a.length > 1 ? d(a[1]) : 64);
            case "gamerule" -> Out.line("gamerule", server.getGameRules().set(a[1], a[2]) ? a[1] + " = " + a[2] : "unknown rule " + a[1]);
            case "save" -> {
                server.saveAll();
                Out.line("save", "saved " + world);
            }
            case "reload" -> {
                quit();
                startServer();
                Out.line("reload", "server restarted from " + world);
            }
            case "hud" -> hud(a[1]);
            case "frame" -> Frame.render(client).forEach(l -> Out.line("frame", l));
            case "quit" -> {
                quit();
                return false;
            }
            default -> Out.line("error", "unknown action: " + line);
        }
        return true;
    }

    private void tick(int count) {
        // Server and client tick in turn on this one thread, whereas the game runs the integrated
        // server on a thread of its own.
        for (int i = 0; i < count; i++) {
            server.tick();
            client.tick();
        }
        SoundLog.drain().forEach(s -> Out.line("sound", s));
        String streams = client.getSoundManager().describeStreams();
        if (!streams.isEmpty()) streams.lines().forEach(s -> Out.line("stream", s));
    }

    private void use() {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.getItemInHand(hand);
            if (stack.isEmpty()) continue;
            InteractionResult result = stack.use(player.level(), player, hand);
            Out.line("use", hand + " " + result);
            if (result != InteractionResult.PASS) return;
        }
    }

    private void summon(String[] a) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(a[1]));
        Entity entity = type == null ? null : type.create(player.level(), EntitySpawnReason.COMMAND);
        if (entity == null) {
            Out.line("error", "cannot summon " + a[1]);
            return;
        }
        entity.snapTo(d(a[2]), d(a[3]), d(a[4]), 0, 0);
        player.level().addFreshEntity(entity);
        Out.line("summon", a[1] + " #" + entity.getId());
    }

    private void creative(String tab) {
        List<String> names = new ArrayList<>();
        for (Item item : CreativeModeTabEvents.contents(ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(tab)))) {
            names.add(item.getName().getString() + " (" + item + ")");
        }
        Out.line("creative", tab + ": " + String.join(", ", names));
    }

    /** Takes each named ingredient from the inventory into the grid; a result goes into the inventory, else the items stay. */
    private void craft(String[] a) {
        List<ItemStack> grid = new ArrayList<>();
        int[] used = new int[player.getInventory().getContainerSize()];
        for (int i = 1; i <= 9; i++) {
            String name = i < a.length ? a[i] : "-";
            if (name.equals("-")) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            Item wanted = item(name);
            int slot = -1;
            for (int s = 0; s < used.length && slot < 0; s++) {
                ItemStack stack = player.getInventory().getItem(s);
                if (stack.is(wanted) && stack.getCount() > used[s]) slot = s;
            }
            if (slot < 0) {
                Out.line("craft", "no " + name + " in the inventory");
                return;
            }
            used[slot]++;
            grid.add(player.getInventory().getItem(slot).copyWithCount(1));
        }
        ItemStack result = recipes.craft(CraftingInput.of(3, 3, grid), player.level());
        if (result.isEmpty()) {
            Out.line("craft", "nothing");
            return;
        }
        // Only the used counts are shrunk; crafting remainders, such as the empty bucket left by a
        // milk bucket, are not given back as the game does.
        for (int s = 0; s < used.length; s++) player.getInventory().getItem(s).shrink(used[s]);
        player.getInventory().add(result.copy());
        Out.line("craft", describe(result));
    }

    private void inventory() {
        Out.line("inv", "main hand: " + describe(player.getMainHandItem()));
        Out.line("inv", "off hand: " + describe(player.getInventory().offhand));
        for (int s = 0; s < player.getInventory().getContainerSize(); s++) {
            ItemStack stack = player.getInventory().getItem(s);
            if (!stack.isEmpty()) Out.line("inv", "slot " + s + ": " + describe(stack));
        }
        if (!player.getCooldowns().isOnCooldown(player.getMainHandItem())) return;
        Out.line("inv", "main hand cooldown: " + player.getCooldowns().remaining(player.getMainHandItem()) + " ticks");
    }

    private static String describe(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        StringBuilder out = new StringBuilder(stack.toString());
        var name = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        if (name != null) out.append(" name=\"").append(name.getString()).append('"');
        var data = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
        if (data != null) out.append(" data=").append(data);
        var model = stack.get(net.minecraft.core.component.DataComponents.CUSTOM_MODEL_DATA);
        if (model != null) out.append(" model=").append(model);
        return out.toString();
    }

    private void entities(double radius) {
        for (Entity entity : player.level().getAllEntities()) {
            if (entity == player || entity.distanceToSqr(player) > radius * radius) continue;
            StringBuilder out = new StringBuilder(String.format(Locale.ROOT, "#%d %s %s at %.2f %.2f %.2f", entity.getId(), entity.getType(),
                    entity.getUUID(), entity.getX(), entity.getY(), entity.getZ()));
            if (entity instanceof in2bubble.flying.unicorns.entity.UnicornEntity unicorn) unicorn(unicorn, out);
            else if (entity instanceof LivingEntity living) out.append(String.format(Locale.ROOT, " health=%.1f", living.getHealth()));
            Out.line("entity", out.toString());
        }
    }

    private void unicorn(in2bubble.flying.unicorns.entity.UnicornEntity unicorn, StringBuilder out) {
        CompoundTag saved = unicorn.saveWithoutId(new CompoundTag());
        Entity replica = client.level == null ? null : client.level.getEntity(unicorn.getId());
        out.append(String.format(Locale.ROOT, " flying=%s landing=%s stamina=%d exhausted=%s chroma=%s horn=%.3f home=%s owner=%s saddled=%s age=%d clip=%s health=%.1f",
                unicorn.isFlying(), unicorn.isLanding(), saved.getIntOr("FlightStamina", -1), unicorn.isFlightExhausted(), unicorn.chroma().id,
                unicorn.hornGrowth(), saved.getBooleanOr("HasHerdHome", false)
                        ? saved.getIntOr("HerdX", 0) + "," + saved.getIntOr("HerdY", 0) + "," + saved.getIntOr("HerdZ", 0) : "-",
                unicorn.getOwnerReference() == null ? "-" : unicorn.getOwnerReference().uuid(), unicorn.isSaddled(), unicorn.getAge(),
                replica instanceof in2bubble.flying.unicorns.entity.UnicornEntity r ? r.animationClip() : "-", unicorn.getHealth()));
    }

    private void hud(String file) throws Exception {
        // The HUD is drawn on a fixed 427 by 240 canvas with DeltaTracker.ONE, whereas the game
        // sizes it from the window and GUI scale and passes the real frame timing.
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(427, 240);
        HudElementRegistry.render(gui, DeltaTracker.ONE);
        ImageIO.write(gui.image(), "png", Path.of(file).toFile());
        Out.line("hud", file + " " + gui.guiWidth() + "x" + gui.guiHeight() + ", " + gui.fills() + " pixels filled");
    }

    private KeyMapping key(String name) {
        return switch (name) {
            case "jump" -> client.options.keyJump;
            case "forward" -> client.options.keyUp;
            case "back" -> client.options.keyDown;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    private ServerLevel level(String name) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(name)));
        if (level == null) throw new IllegalArgumentException("unknown dimension " + name);
        return level;
    }

    private Entity entity(String id) {
        Entity entity = player.level().getEntity(Integer.parseInt(id.replace("#", "")));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private static double d(String s) { return Double.parseDouble(s); }
}
