// Stand-in for the Minecraft server and Fabric's host part; main reads actions from standard input.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.*;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;

public class MinecraftServer {
    private static boolean modInitialized;
    public final ServerLevel level = new ServerLevel(this, "overworld"), nether = new ServerLevel(this, "the_nether");
    private final Path worldPath;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList(new ArrayList<>());
    private Screen screen;

    public record PlayerList(List<ServerPlayer> getPlayers) {}

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        // As in the game, the mod is initialised once however many servers the process starts.
        if (!modInitialized) {
            modInitialized = true;
            ((ModInitializer) entrypoint("main")).onInitialize();
        }
        // Listeners get null registry access and a null environment here, whereas Fabric passes
        // real values.
        CommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(commands.getDispatcher(), null, null));
    }

    public static Object entrypoint(String name) {
        try (var json = new InputStreamReader(MinecraftServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only the first class listed for the entrypoint is created, while Fabric Loader
            // invokes every listed one.
            String type = JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(name).get(0).getAsString();
            return Class.forName(type).getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create the " + name + " entrypoint", e);
        }
    }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /**
     * Any key other than the nether, including the End or an unknown key, gives the overworld,
     * whereas Minecraft returns null for a missing level.
     */
    public ServerLevel getLevel(ResourceKey<?> dimension) { return dimension.equals(nether.dimension()) ? nether : level; }

    public Path getWorldPath(LevelResource resource) { return worldPath.resolve(resource.id()); }

    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(level, name, op);
        playerList.getPlayers.add(player);
        // Listeners get a null packet sender, unlike Fabric.
        ServerPlayConnectionEvents.JOIN.listeners.forEach(listener -> listener.onPlayReady(new ServerGamePacketListenerImpl(player), null, this));
        return player;
    }

    public void leave(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.listeners.forEach(listener -> listener.onPlayDisconnect(new ServerGamePacketListenerImpl(player), this));
        playerList.getPlayers.remove(player);
    }

    /**
     * Only end-of-tick listeners run, and nothing in the levels ticks, while Fabric also fires
     * START_SERVER_TICK.
     */
    public void tick() { ServerTickEvents.END_SERVER_TICK.listeners.forEach(listener -> listener.onEndTick(this)); }

    public void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        var state = level.getBlockState(pos);
        // Neither AFTER nor CANCELED listeners fire, which Fabric does after a break or a veto.
        if (PlayerBlockBreakEvents.BEFORE.listeners.stream().allMatch(listener -> listener.beforeBlockBreak(level, player, pos, state, null))) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    public void useBlock(ServerPlayer player, BlockPos pos, Direction face, Block block) {
        var hit = new BlockHitResult(pos, face);
        ServerLevel level = player.level();
        // Listeners get a null hand, and the placed block is passed in rather than taken from a
        // held item as in the game.
        if (UseBlockCallback.EVENT.listeners.stream().allMatch(listener -> listener.interact(player, level, null, hit) == InteractionResult.PASS)) {
            level.setBlock(pos.relative(face), block.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    public ServerPlayer kill(ServerPlayer player) {
        // The damage source is null and the amount fixed at Float.MAX_VALUE, unlike the real
        // values Fabric passes.
        if (!ServerPlayerEvents.ALLOW_DEATH.listeners.stream().allMatch(listener -> listener.allowDeath(player, null, Float.MAX_VALUE))) {
            return player;
        }
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (!inventory.getItem(slot).isEmpty()) player.level().entities.add(new ItemEntity(player.level(), player.position(), inventory.getItem(slot)));
        }
        inventory.clearContent();
        // Respawn follows in the same call, in the overworld at the default spot, whereas in the
        // game the player respawns only on request.
        ServerPlayer respawned = new ServerPlayer(level, player.name, player.op);
        playerList.getPlayers.set(playerList.getPlayers.indexOf(player), respawned);
        ServerPlayerEvents.AFTER_RESPAWN.listeners.forEach(listener -> listener.afterRespawn(player, respawned, false));
        return respawned;
    }

    // A player's command, or the console's when player is null.
    public void command(ServerPlayer player, String line) {
        commands.performPrefixedCommand(player != null ? player.createCommandSourceStack() : new CommandSourceStack(null, true, false), line);
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"));
        var input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            try {
                if (!line.isBlank()) server.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Cannot read: " + line + " (" + e.getMessage() + ")");
            }
        }
        new ArrayList<>(server.playerList.getPlayers).forEach(server::leave);
    }

    private ServerPlayer player(String name) {
        return playerList.getPlayers.stream().filter(player -> player.name.equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player " + name));
    }

    private static BlockPos pos(String[] words, int at) {
        return new BlockPos(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
    }

    private void run(String line) {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "leave" -> leave(player(words[1]));
            case "as" -> command(player(words[1]), line.split(" +", 3)[2]);
            case "tick" -> { for (int i = Integer.parseInt(words[1]); i > 0; i--) tick(); }
            case "setblock" -> level.setBlock(pos(words, 1), Blocks.byName(words[4]).defaultBlockState(), Block.UPDATE_ALL);
            case "tp" -> player(words[1]).teleportTo(words.length > 7 ? nether : level, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), Set.of(), Float.parseFloat(words[5]), Float.parseFloat(words[6]), true);
            case "give" -> {
                Inventory inventory = player(words[1]).getInventory();
                int slot = 0;
                while (!inventory.getItem(slot).isEmpty()) slot++;
                inventory.setItem(slot, new ItemStack(Identifier.parse(words[2]), Integer.parseInt(words[3])));
            }
            case "xp" -> player(words[1]).experienceLevel = Integer.parseInt(words[2]);
            case "break" -> breakBlock(player(words[1]), pos(words, 2));
            case "use" -> useBlock(player(words[1]), pos(words, 2), Direction.valueOf(words[5].toUpperCase()), Blocks.byName(words[6]));
            case "kill" -> kill(player(words[1]));
            case "show" -> show();
            case "config" -> config(words);
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action");
                command(null, line);
            }
        }
    }

    private void show() {
        for (ServerPlayer player : playerList.getPlayers) {
            Inventory inventory = player.getInventory();
            String slots = "";
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                if (!inventory.getItem(slot).isEmpty()) slots += ", slot " + slot + ": " + inventory.getItem(slot);
            }
            System.out.println("player " + player.name + " at " + player.position() + " facing " + player.getYRot() + " "
                    + player.getXRot() + " in " + player.level().dimension().identifier() + ", XP level " + player.experienceLevel + slots);
        }
        level.blocks.forEach((pos, state) -> System.out.println("block " + pos + " " + state.block().id()));
        level.entities.forEach(entity -> System.out.println("item " + entity.getItem() + " at " + entity.position()));
    }

    private void config(String[] words) {
        if (words.length == 1) screen = ((ModMenuApi) entrypoint("modmenu")).getModConfigScreenFactory().create(null);
        else if (words[1].equals("save")) screen.save();
        else screen.set(Integer.parseInt(words[1]), words[2]);
        System.out.println(screen.title().getString());
        for (int i = 0; i < screen.entries().size(); i++) System.out.println((i + 1) + ". " + screen.entries().get(i));
    }
}
