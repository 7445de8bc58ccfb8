// Stand-in for Fabric Loader's game start (entrypoints by name) and the game's console: one server, maybe one client.
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Host {
    /** The entity `use` and `attack` aim at, and the reach for it from the player's eyes. */
    private static final Identifier GRAVE = Identifier.fromNamespaceAndPath("skullgraves", "skull_grave");
    private static final double REACH = 6.0;
    private static boolean mainRun;
    @Nullable private static Minecraft minecraft;
    private final MinecraftServer server;
    private final boolean client;
    private List<String> out = new ArrayList<>();
    @Nullable private UUID local;
    /** Players put in the air by `jump`; the next tick lands them. */
    private final List<ServerPlayer> airborne = new ArrayList<>();
    private boolean stopped;

    /** Runs the entrypoints once per JVM (client ones once the client exists), then starts the server on gameDir/world. */
    public Host(Path gameDir, boolean client) {
        this.client = client;
        FabricLoader.setGameDir(gameDir);
        if (!mainRun) {
            mainRun = true;
            entrypoints("main", o -> ((ModInitializer) o).onInitialize());
        }
        if (client && minecraft == null) {
            minecraft = new Minecraft(gameDir.toAbsolutePath());
            entrypoints("client", o -> ((ClientModInitializer) o).onInitializeClient());
        }
        if (client) minecraft.disconnect();
        server = new MinecraftServer(gameDir.resolve("world"));
        server.setOutput(this::print);
        server.start();
    }

    public MinecraftServer server() { return server; }
    @Nullable public Minecraft minecraft() { return client ? minecraft : null; }
    public boolean isStopped() { return stopped; }

    private void entrypoints(String kind, Consumer<Object> call) {
        try {
            for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
                JsonObject mod;
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mod = JsonParser.parseReader(r).getAsJsonObject();
                }
                JsonObject all = mod.getAsJsonObject("entrypoints");
                if (all == null || !all.has(kind)) continue;
                for (JsonElement e : all.getAsJsonArray(kind)) {
                    // Only plain class names with a no-argument constructor work here: an object
                    // entry's adapter is ignored, and Fabric Loader's field and method references
                    // (Class::member) are not resolved.
                    String name = e.isJsonPrimitive() ? e.getAsString() : e.getAsJsonObject().get("value").getAsString();
                    print("[host] " + mod.get("id").getAsString() + ": " + kind + " entrypoint " + name);
                    call.accept(Class.forName(name).getDeclaredConstructor().newInstance());
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not run the " + kind + " entrypoints", e);
        }
    }

    private void print(String line) {
        System.out.println(line);
        out.add(line);
    }

    /** Runs one console line; every resulting line is printed and returned. */
    public List<String> run(String line) {
        out = new ArrayList<>();
        try {
            if (stopped && !line.isBlank()) throw new IllegalArgumentException("the server is stopped");
            dispatch(line.stripLeading());
        } catch (NumberFormatException e) {
            print("[host] error: not a number (" + e.getMessage() + ")");
        } catch (IllegalArgumentException e) {
            print("[host] error: " + e.getMessage());
        } catch (RuntimeException e) {
            print("[host] error: " + e);
            e.printStackTrace();
        }
        return out;
    }

    private void dispatch(String line) {
        String[] a = line.strip().split("\\s+");
        if (line.isBlank()) return;
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return;
        }
        switch (a[0]) {
            case "as" -> {
                String[] p = line.strip().split("\\s+", 3);
                need(p, 3, "as <player> /<command>");
                server.getCommands().performPrefixedCommand(player(p[1]).createCommandSourceStack(), p[2]);
            }
            case "complete" -> complete(line.substring(Math.min(line.length(), "complete ".length())));
            case "join" -> join(need(a, 2, "join <name>")[1]);
            case "leave" -> {
                ServerPlayer p = player(need(a, 2, "leave <name>")[1]);
                if (p.getUUID().equals(local)) disconnectClient();
                server.getPlayerList().leave(p);
            }
            case "op" -> {
                ServerPlayer p = player(need(a, 2, "op <name>")[1]);
                server.getPlayerList().op(p);
                print("[host] " + name(p) + " is an operator");
            }
            case "gamemode" -> {
                ServerPlayer p = player(need(a, 3, "gamemode <name> survival|creative|adventure|spectator")[1]);
                GameType type = GameType.byName(a[2]);
                if (type == null) throw new IllegalArgumentException("unknown game mode " + a[2]);
                p.setGameMode(type);
                print("[host] " + name(p) + " plays in " + type.getName() + " mode");
            }
            case "gamerule" -> gamerule(need(a, 3, "gamerule <rule> <value>"));
            case "give" -> give(need(a, 3, "give <player> <item> [count] [slot] [enchantments]"));
            case "xp" -> {
                ServerPlayer p = player(need(a, 3, "xp <player> <amount> [points|levels]")[1]);
                int amount = Integer.parseInt(a[2]);
                String unit = a.length > 3 ? a[3] : "points";
                if (unit.equals("levels")) p.giveExperienceLevels(amount);
                else if (unit.equals("points")) p.giveExperiencePoints(amount);
                else throw new IllegalArgumentException("xp takes points or levels, not " + unit);
                print("[host] " + xp(p));
            }
            case "tp" -> tp(need(a, 5, "tp <player> <x> <y> <z> [<yaw> <pitch>] [dimension]"));
            case "setblock" -> {
                need(a, 5, "setblock <x> <y> <z> <block> [dimension]");
                BlockPos pos = new BlockPos(Mth.floor(Double.parseDouble(a[1])), Mth.floor(Double.parseDouble(a[2])),
                        Mth.floor(Double.parseDouble(a[3])));
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(a[4]));
                if (block == null) throw new IllegalArgumentException("unknown block " + a[4]);
                ServerLevel level = a.length > 5 ? level(a[5]) : server.overworld();
                level.setBlock(pos, block.defaultBlockState(), 3);
                print("[host] " + BuiltInRegistries.BLOCK.getKey(block) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
                        + " in " + level.dimension().identifier());
            }
            case "kill" -> {
                ServerPlayer p = alive(player(need(a, 2, "kill <player>")[1]));
                p.kill(p.level());
                if (!p.isDeadOrDying()) print("[host] " + name(p) + " survived");
            }
            case "respawn" -> {
                ServerPlayer old = player(need(a, 2, "respawn <player>")[1]);
                if (!old.isDeadOrDying()) throw new IllegalArgumentException(name(old) + " is not dead");
                ServerPlayer p = server.getPlayerList().respawn(old);
                print("[host] " + name(p) + " respawned as #" + p.getId() + " at " + where(p));
            }
            case "use" -> {
                ServerPlayer p = alive(player(need(a, 2, "use <player>")[1]));
                Entity grave = nearestGrave(p);
                print("[host] " + name(p) + " used " + describe(grave) + ": " + p.interactOn(grave, InteractionHand.MAIN_HAND));
            }
            case "attack" -> attack(need(a, 2, "attack <player> [target player]"));
            case "jump" -> {
                ServerPlayer p = alive(player(need(a, 2, "jump <player>")[1]));
                // just past the top of a jump: in the air and falling, for the next swing
                p.setOnGround(false);
                p.fallDistance = 0.1;
                airborne.add(p);
                print("[host] " + name(p) + " is in the air");
            }
            case "select" -> {
                ServerPlayer p = player(need(a, 3, "select <player> <0-8>")[1]);
                int slot = Integer.parseInt(a[2]);
                if (slot < 0 || slot > 8) throw new IllegalArgumentException("select takes a hotbar slot 0-8");
                p.getInventory().setSelectedSlot(slot);
                print("[host] " + name(p) + " holds slot " + slot + ": " + stack(p.getMainHandItem()));
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                if (n < 1) throw new IllegalArgumentException("tick takes a count of at least 1");
                // Ticks run only when asked and on this one thread, each server tick followed by
                // landing jumpers and one client tick, whereas the game ticks server and client on
                // their own threads, 20 times a second.
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    airborne.forEach(Host::land);
                    airborne.clear();
                    if (client) minecraft.tick();
                }
                print("[host] game time " + server.getGameTime());
            }
            case "frame" -> {
                if (!client) throw new IllegalArgumentException("no client (dedicated server)");
                minecraft.renderFrame().lines().forEach(this::print);
            }
            case "entities" -> entities();
            case "inventory" -> {
                ServerPlayer p = player(need(a, 2, "inventory <player>")[1]);
                Inventory inv = p.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++)
                    if (!inv.getItem(i).isEmpty()) print("slot " + i + ": " + stack(inv.getItem(i)));
                print(xp(p));
            }
            case "save" -> {
                server.saveEverything();
                print("[host] saved");
            }
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("unknown command '" + a[0] + "'");
        }
    }

    private static String[] need(String[] a, int n, String usage) {
        if (a.length < n) throw new IllegalArgumentException("usage: " + usage);
        return a;
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("no player named " + name);
        return p;
    }

    private static ServerPlayer alive(ServerPlayer p) {
        if (p.isDeadOrDying()) throw new IllegalArgumentException(name(p) + " is dead");
        return p;
    }

    private static String name(Player p) { return p.getGameProfile().name(); }

    private ServerLevel level(String name) {
        Identifier id = Identifier.parse(name);
        for (ResourceKey<Level> key : server.levelKeys()) if (key.identifier().equals(id)) return server.getLevel(key);
        throw new IllegalArgumentException("unknown dimension " + name);
    }

    /** Completions of a partly typed command line, as the console's tab key lists them. */
    private void complete(String partial) {
        String text = partial.startsWith("/") ? partial.substring(1) : partial;
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        List<Suggestion> list = dispatcher.getCompletionSuggestions(dispatcher.parse(text, server.createCommandSourceStack())).join().getList();
        if (list.isEmpty()) print("[host] no completions");
        for (Suggestion s : list) print(s.getText());
    }

    /** The first player to join while the client is free becomes the client's player. */
    private void join(String name) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer p = server.getPlayerList().join(name);
        if (client && local == null) {
            minecraft.connect(server, p);
            local = p.getUUID();
            print("[host] the client plays as " + name);
        }
    }

    private void disconnectClient() {
        if (client && local != null) minecraft.disconnect();
        local = null;
    }

    /** Accepts the rule's id or its camel-case name (keepInventory = keep_inventory). */
    private void gamerule(String[] a) {
        String id = a[1].replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
        GameRules rules = server.getGameRules();
        GameRule<?> rule = GameRules.all().stream().filter(r -> r.id().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown game rule " + a[1]));
        if (!rules.set(id, a[2])) throw new IllegalArgumentException("bad value for " + id + ": " + a[2]);
        print("[host] gamerule " + id + " = " + rules.get(rule));
    }

    /** Numbers after the item are count then slot; a token with '=' lists enchantments (sharpness=3,vanishing_curse=1). */
    private void give(String[] a) {
        ServerPlayer p = player(a[1]);
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[2]));
        if (item == null || item == Items.AIR) throw new IllegalArgumentException("unknown item " + a[2]);
        ItemStack stack = new ItemStack(item);
        Inventory inv = p.getInventory();
        int count = 1, slot = -1, numbers = 0;
        for (int i = 3; i < a.length; i++) {
            if (a[i].contains("=")) {
                for (String part : a[i].split(",")) {
                    String[] kv = part.split("=", 2);
                    Enchantment e = BuiltInRegistries.ENCHANTMENT.getValue(Identifier.parse(kv[0]));
                    if (e == null) throw new IllegalArgumentException("unknown enchantment " + kv[0]);
                    int lvl = Integer.parseInt(kv[1]);
                    if (lvl < 1) throw new IllegalArgumentException("enchantment level must be at least 1");
                    stack.enchant(e, lvl);
                }
            } else if (numbers++ == 0) count = Integer.parseInt(a[i]);
            else slot = Integer.parseInt(a[i]);
        }
        // The count is capped at one stack, whereas the game's /give splits larger counts over
        // several stacks.
        if (count < 1 || count > stack.getMaxStackSize())
            throw new IllegalArgumentException("count must be 1.." + stack.getMaxStackSize() + " for " + item);
        if (slot == -1) {
            // Takes the first empty main-inventory slot and never merges with a matching partial
            // stack, unlike the game's /give, which adds through the inventory and fills such
            // stacks first.
            for (int i = 0; i < Inventory.INVENTORY_SIZE && slot == -1; i++) if (inv.getItem(i).isEmpty()) slot = i;
            if (slot == -1) throw new IllegalArgumentException(name(p) + " has no free slot");
        } else if (slot < 0 || slot >= inv.getContainerSize()) throw new IllegalArgumentException("slot must be 0.." + (inv.getContainerSize() - 1));
        stack.setCount(count);
        // An explicit slot is overwritten along with whatever it held; the game's /give never
        // replaces existing items.
        inv.setItem(slot, stack);
        print("[host] gave " + name(p) + " " + stack(stack) + " in slot " + slot);
    }

    private void tp(String[] a) {
        ServerPlayer p = player(a[1]);
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
        float yaw = p.getYRot(), pitch = p.getXRot();
        int next = 5;
        if (a.length >= 7 && a[5].matches("[-+0-9.]+")) {
            yaw = Float.parseFloat(a[5]);
            pitch = Float.parseFloat(a[6]);
            next = 7;
        }
        ServerLevel level = a.length > next ? level(a[next]) : p.level();
        p.teleportTo(level, x, y, z, Set.of(), yaw, pitch, true);
        land(p);
        print("[host] " + name(p) + " at " + where(p) + String.format(Locale.ROOT, " yaw %.1f pitch %.1f", p.getYRot(), p.getXRot()));
    }

    /** Players have no physics here: standing means a solid block right under the feet. */
    private static void land(ServerPlayer p) {
        p.fallDistance = 0;
        p.setOnGround(!p.level().noCollision(p.getBoundingBox().move(0, -0.01, 0)));
    }

    /** The nearest live skull grave whose box is within reach of the player's eyes. */
    private static Entity nearestGrave(ServerPlayer p) {
        // No look direction or line of sight is used, so the nearest grave wins even behind the
        // player, whereas the game targets the entity under the crosshair within the entity
        // interaction range (3 blocks by default), not a fixed 6.
        Vec3 eye = p.getEyePosition();
        Entity best = null;
        double bestDist = REACH * REACH;
        for (Entity e : p.level().getEntities()) {
            if (e.isRemoved() || !GRAVE.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()))) continue;
            AABB b = e.getBoundingBox();
            double d = eye.distanceToSqr(Mth.clamp(eye.x, b.minX, b.maxX), Mth.clamp(eye.y, b.minY, b.maxY), Mth.clamp(eye.z, b.minZ, b.maxZ));
            if (d <= bestDist) {
                best = e;
                bestDist = d;
            }
        }
        if (best == null) throw new IllegalArgumentException("no skull grave within " + (int) REACH + " blocks of " + name(p));
        return best;
    }

    /**
     * A melee swing through Player.attack. The local player's client predicts it first, as the game does; the host
     * hands the client player the state the game would have synced (held stack, fall state).
     */
    private void attack(String[] a) {
        ServerPlayer p = alive(player(a[1]));
        Entity target = a.length > 2 ? player(a[2]) : nearestGrave(p);
        if (client && p.getUUID().equals(local) && minecraft.player != null && minecraft.level != null) {
            Entity mirror = minecraft.level.getEntity(target.getId());
            if (mirror != null) {
                Player cp = minecraft.player;
                cp.getInventory().setSelectedSlot(p.getInventory().getSelectedSlot());
                cp.setItemInHand(InteractionHand.MAIN_HAND, p.getMainHandItem().copy());
                cp.fallDistance = p.fallDistance;
                cp.setOnGround(p.onGround());
                cp.attack(mirror);
            }
        }
        p.attack(target);
        print("[host] " + name(p) + " attacked " + describe(target));
    }

    private void entities() {
        int n = 0;
        for (ServerLevel level : server.getAllLevels()) {
            List<Entity> list = level.getEntities();
            list.sort(Comparator.comparingInt(Entity::getId));
            for (Entity e : list) {
                String extra = switch (e) {
                    case ItemEntity i -> " " + stack(i.getItem());
                    case ExperienceOrb o -> " value " + o.getValue();
                    case Player p -> " " + name(p) + (p.isDeadOrDying() ? " (dead)" : "");
                    default -> "";
                };
                print(describe(e) + " " + e.getUUID().toString().substring(0, 8) + " " + where(e) + extra);
                n++;
            }
        }
        if (n == 0) print("[host] no entities");
    }

    private static String describe(Entity e) { return "#" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()); }

    private static String where(Entity e) {
        return String.format(Locale.ROOT, "%s (%.2f, %.2f, %.2f)", e.level().dimension().identifier(), e.getX(), e.getY(), e.getZ());
    }

    private static String stack(ItemStack s) {
        StringJoiner ench = new StringJoiner(", ", " [", "]").setEmptyValue("");
        s.getEnchantments().forEach((e, lvl) -> ench.add(e.id() + "=" + lvl));
        return s.getCount() + " " + BuiltInRegistries.ITEM.getKey(s.getItem()) + ench;
    }

    private static String xp(Player p) {
        return String.format(Locale.ROOT, "%s: level %d, progress %.2f, total %d", name(p), p.experienceLevel, p.experienceProgress,
                p.totalExperience);
    }

    /** The client disconnects, then the server saves and stops. */
    public void stop() {
        if (stopped) return;
        disconnectClient();
        server.stop();
        stopped = true;
        print("[host] stopped");
    }
}
