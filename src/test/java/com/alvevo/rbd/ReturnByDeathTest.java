/*
 * Drives the Return by Death mod through a stub server. Commands turn the mod on and off and save
 * or delete a player's checkpoint, a tick timer writes checkpoints for everyone online, and a
 * death rolls logged block changes, position, inventory and experience back to the checkpoint.
 * Each test builds a server over a fresh temporary world after start() has sent standard output
 * into a buffer, and told() searches that buffer for chat and console lines. The private config
 * loader is reached by reflection, so its clamping and fallbacks can be checked against
 * hand-written files.
 */
package com.alvevo.rbd;

import static org.junit.jupiter.api.Assertions.*;

import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The mod's state is static: each test has its own world folder and player names, and the config is put back after it.
class ReturnByDeathTest {
    /**
     * Resolved against the working directory, not the temporary world, so what is written here
     * outlives a test.
     */
    private static final Path CONFIG = Path.of("config/rezero_rbd.json");
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    /**
     * Receives everything printed once start() redirects standard output; told() decodes it as
     * UTF-8, matching the stream's encoding.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    Path world;
    private MinecraftServer server;

    @BeforeEach
    void start() {
        // Redirected before the server is built so that output from joining and from commands is
        // captured; autoflush makes each printed line visible to told() at once.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        server = new MinecraftServer(world);
        // The checkpoint timer is static, so without this reset the ticks of an earlier test would
        // count toward this test's interval.
        ReturnByDeath.resetCheckpointTimer();
    }

    @AfterEach
    void restoreConfig() {
        RbdConfig config = RbdConfig.get();
        config.enabled = true;
        config.checkpointIntervalMinutes = 5;
        config.soundVersion = RbdConfig.SoundVersion.FIVE_SECOND;
        config.save();
    }

    /**
     * The line separator must follow the text, so the text has to end a printed line; a message
     * that is only the start of a longer line does not match.
     */
    private boolean told(String line) { return out.toString(StandardCharsets.UTF_8).contains(line + System.lineSeparator()); }

    private Path checkpoint(UUID uuid) { return world.resolve("rbd_checkpoints/" + uuid + ".json"); }

    /**
     * Files.list throws if the folder is missing, so a result of 0 means the folder exists but is
     * empty.
     */
    private long checkpoints() throws Exception {
        try (var files = Files.list(world.resolve("rbd_checkpoints"))) { return files.count(); }
    }

    private void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tick(); }

    /**
     * An id without a colon gets the minecraft namespace, so stack("dirt", 3) is three
     * minecraft:dirt.
     */
    private static ItemStack stack(String id, int count) { return new ItemStack(Identifier.parse(id), count); }

    @Test
    void rbdFalseAndTrueSwitchTheModForOperatorsOnly() throws Exception {
        ServerPlayer op = server.join("Subaru", true), guest = server.join("Otto", false);
        // The rbd root is registered, so the guest's line reaches the dispatcher, whose
        // requirement check turns a non-operator away with the unknown-command failure.
        server.command(guest, "/rbd false");
        assertTrue(told("[Otto] Unknown or incomplete command") && RbdConfig.get().enabled);
        server.command(op, "/rbd false");
        assertTrue(told("[Subaru] §c[Re:Zero] Return by Death disabled!") && !RbdConfig.get().enabled);
        // The change reaches the config file, not only memory.
        assertTrue(Files.readString(CONFIG).contains("\"enabled\": false"));
        server.command(op, "rbd true");
        assertTrue(told("[Subaru] §a[Re:Zero] Return by Death enabled!") && RbdConfig.get().enabled);
        assertTrue(Files.readString(CONFIG).contains("\"enabled\": true"));
    }

    @Test
    void checkpointCommandSavesAndDeletesThePlayersFile() throws Exception {
        ServerPlayer rem = server.join("Rem", true);
        // A null source is the console; getPlayerOrException fails for it, and the failure is
        // printed with the console prefix.
        server.command(null, "/rbd checkpoint save");
        assertTrue(told("[console] A player is required to run this command here"));
        RbdConfig.get().enabled = false;
        server.command(rem, "/rbd checkpoint save");
        assertEquals(0, checkpoints());
        RbdConfig.get().enabled = true;
        server.command(rem, "/rbd checkpoint save");
        assertTrue(told("[Rem] §d[Re:Zero] Checkpoint saved!") && Files.exists(checkpoint(rem.getUUID())));
        server.command(rem, "/rbd checkpoint delete");
        assertTrue(told("[Rem] §c[Re:Zero] Checkpoint deleted!"));
        // The count succeeds, so deleting removed the file but left the folder.
        assertEquals(0, checkpoints());
    }

    @Test
    void timedCheckpointComesAfterTheIntervalAndTicksDoNotCountWhileDisabled() throws Exception {
        server.join("Beatrice", false);
        server.join("Roswaal", false);
        // Trace: after interval minus one counted ticks, the disabled tick adds nothing, so the
        // count stays one short and no file exists yet.
        tick(RbdConfig.get().getCheckpointIntervalTicks() - 1);
        RbdConfig.get().enabled = false;
        tick(1);
        RbdConfig.get().enabled = true;
        assertEquals(0, checkpoints());
        // This tick completes the interval and writes one checkpoint per joined player, two here.
        tick(1);
        assertEquals(2, checkpoints());
    }

    @Test
    void deathRollsTheWorldAndThePlayerBackToTheCheckpoint() throws Exception {
        // SEASON_FOUR selects the return_by_death_s4 sound checked at the end.
        RbdConfig.get().soundVersion = RbdConfig.SoundVersion.SEASON_FOUR;
        ServerPlayer emilia = server.join("Emilia", false), puck = server.join("Puck", false);
        BlockPos broken = new BlockPos(1, 64, 1), placedOn = new BlockPos(2, 64, 2);
        server.nether.setBlock(broken, STONE, Block.UPDATE_ALL);
        server.nether.setBlock(placedOn, STONE, Block.UPDATE_ALL);
        emilia.getInventory().setItem(0, stack("dirt", 3));
        emilia.getInventory().setItem(4, stack("stone", 5));
        emilia.experienceLevel = 7;
        emilia.teleportTo(server.nether, 10, 70, -5, Set.of(), 90, 15, true);
        // The checkpoint holds the nether position and facing, slots 0 and 4, and level 7; every
        // change after this call is to be undone.
        ReturnByDeath.saveCheckpoint(emilia);
        server.breakBlock(emilia, broken);
        // Places dirt on top of placedOn, at its UP neighbour, which the rollback turns back to
        // air.
        server.useBlock(emilia, placedOn, Direction.UP, Blocks.DIRT);
        emilia.getInventory().setItem(1, stack("diamond", 1));
        emilia.experienceLevel = 30;
        emilia.teleportTo(server.level, 500, 64, 500, Set.of(), 0, 0, true);
        // Leaving the End respawns her alive.
        ServerPlayerEvents.AFTER_RESPAWN.listeners.forEach(listener -> listener.afterRespawn(emilia, emilia, true));

        // Without a readable checkpoint the inventory drops at the spawn and nothing comes back.
        Files.writeString(checkpoint(puck.getUUID()), "{\"x\": oops");
        puck.getInventory().setItem(0, stack("dirt", 2));
        puck.experienceLevel = 3;
        ServerPlayer puckAgain = server.kill(puck);
        assertEquals(1, server.level.entities.size());
        assertTrue(puckAgain.getInventory().getItem(0).isEmpty() && puckAgain.experienceLevel == 0);

        ServerPlayer back = server.kill(emilia);
        // After the rollback the overworld holds no entities, not even the item dropped by the
        // earlier death.
        assertTrue(server.level.entities.isEmpty());
        assertEquals(Blocks.STONE, server.nether.getBlockState(broken).block());
        assertEquals(Blocks.AIR, server.nether.getBlockState(placedOn.relative(Direction.UP)).block());
        assertSame(server.nether, back.level());
        assertEquals("10.0 70.0 -5.0 90.0 15.0", back.position() + " " + back.getYRot() + " " + back.getXRot());
        // Slot 1 is empty again because the diamond was gained after the save.
        assertEquals(List.of(stack("dirt", 3), ItemStack.EMPTY, stack("stone", 5)),
                List.of(back.getInventory().getItem(0), back.getInventory().getItem(1), back.getInventory().getItem(4)));
        assertEquals(7, back.experienceLevel);
        // These are recorded because no registered root matches stopsound or playsound and the
        // source has gamemaster permission; stopsound is sent first.
        assertEquals(List.of("stopsound @s", "playsound rezero_rbd:return_by_death_s4 master @s"), server.getCommands().vanillaLines);
    }

    @Test
    void blockChangesLoggedBeforeLeavingAreRestoredAfterARestart() throws Exception {
        ServerPlayer ram = server.join("Ram", true);
        BlockPos pos = new BlockPos(-3, 60, -7);
        server.level.setBlock(pos, STONE, Block.UPDATE_ALL);
        // The file is written while the stone is still in place.
        server.command(ram, "/rbd checkpoint save");
        server.breakBlock(ram, pos);
        server.leave(ram);

        // The mod's cache keeps Ram, so a player that this run has not seen takes over Ram's file.
        Path garfielsFile = checkpoint(UUID.nameUUIDFromBytes("OfflinePlayer:Garfiel".getBytes(StandardCharsets.UTF_8)));
        Files.copy(checkpoint(ram.getUUID()), garfielsFile);
        // A second server over the same world folder acts as the restart.
        MinecraftServer restarted = new MinecraftServer(world);
        ServerPlayer garfiel = restarted.join("Garfiel", false);
        // The file is removed after joining, so the death must use the checkpoint read at join.
        Files.delete(garfielsFile);
        restarted.kill(garfiel);
        assertEquals(Blocks.STONE, restarted.level.getBlockState(pos).block());
    }

    @Test
    void onlyTheFirstChangeAtAPositionIsRestored() {
        ServerPlayer petra = server.join("Petra", true);
        BlockPos ground = new BlockPos(5, 63, 5), above = new BlockPos(5, 64, 5);
        server.command(petra, "/rbd checkpoint save");
        // Places dirt at above, whose first logged state is air.
        server.useBlock(petra, ground, Direction.UP, Blocks.DIRT);
        server.breakBlock(petra, above);
        server.level.setBlock(above, STONE, Block.UPDATE_ALL);
        // Trace: above was first logged as air when the dirt was placed; the later break and the
        // direct stone do not replace that entry, so the death puts air back.
        server.kill(petra);
        assertEquals(Blocks.AIR, server.level.getBlockState(above).block());
    }

    @Test
    void configScreenSavesItsValuesAndRestartsTheTimer() throws Exception {
        server.join("Felt", false);
        // With the default 5 minutes, 1199 ticks are too few for a checkpoint, but they would
        // finish a 1 minute interval on the next tick.
        tick(1199);
        // Entries are numbered from 1, so entry 2 is the interval and entry 3 is the sound.
        Screen screen = ((ModMenuApi) MinecraftServer.entrypoint("modmenu")).getModConfigScreenFactory().create(null);
        screen.set(2, "1");
        screen.set(3, "THIRTY_SECOND");
        screen.save();
        RbdConfig config = RbdConfig.get();
        assertEquals(List.of(1, RbdConfig.SoundVersion.THIRTY_SECOND), List.of(config.checkpointIntervalMinutes, config.soundVersion));
        // The saved JSON uses two-space indents and puts the interval right before the sound
        // version.
        assertTrue(Files.readString(CONFIG).contains("\"checkpointIntervalMinutes\": 1,\n  \"soundVersion\": \"THIRTY_SECOND\""));
        tick(1199);
        // Had the earlier 1199 ticks survived the save, the 1200-tick interval would already be
        // complete after the first of these ticks; no file exists, so the timer restarted.
        assertEquals(0, checkpoints());
        tick(1);
        assertEquals(1, checkpoints());
    }

    private static RbdConfig load(String json) throws Exception {
        Files.createDirectories(CONFIG.getParent());
        // Null stands for a missing file; the file exists at that point because the earlier loads
        // in the same test wrote it.
        if (json == null) Files.delete(CONFIG);
        else Files.writeString(CONFIG, json);
        var load = RbdConfig.class.getDeclaredMethod("load");
        load.setAccessible(true);
        RbdConfig config = (RbdConfig) load.invoke(null);
        // None of the inputs sets enabled or a known sound, so every load must fall back to true
        // and FIVE_SECOND.
        assertEquals(List.of(true, RbdConfig.SoundVersion.FIVE_SECOND), List.of(config.enabled, config.soundVersion));
        return config;
    }

    @Test
    void configLoadClampsTheIntervalAndFallsBackToDefaults() throws Exception {
        // 99 is clamped down to 20, and the unknown sound name LOUD falls back to the default.
        assertEquals(20, load("{\"checkpointIntervalMinutes\": 99, \"soundVersion\": \"LOUD\"}").checkpointIntervalMinutes);
        // -4 is clamped up to 1.
        assertEquals(1, load("{\"checkpointIntervalMinutes\": -4}").checkpointIntervalMinutes);
        assertEquals(5, load("").checkpointIntervalMinutes);
        assertEquals(5, load("{broken").checkpointIntervalMinutes);
        // Unparseable JSON yields defaults but leaves the file as it was.
        assertEquals("{broken", Files.readString(CONFIG));
        assertEquals(5, load(null).checkpointIntervalMinutes);
        // A missing file is recreated with the defaults.
        assertTrue(Files.readString(CONFIG).contains("\"checkpointIntervalMinutes\": 5"));
    }

    @Test
    void snapshotFileKeepsNegativeKeysDropsBadEntriesAndMissingOrUnreadableGivesNull() throws Exception {
        PlayerSnapshot snapshot = new PlayerSnapshot();
        BlockPos below = new BlockPos(-12, -5, -300);
        snapshot.logBlockChange(below, STONE);
        // A key with two parts is not a position and must be dropped on load.
        snapshot.blockChangesSaved.put("1,2", "{Name:\"minecraft:dirt\"}");
        // Cut-off SNBT must also be dropped, leaving only the real entry.
        snapshot.blockChangesSaved.put("4,5,6", "{Name:");
        var file = world.resolve("snapshot.json").toFile();
        snapshot.saveToFile(file);
        // Negative coordinates survive the round trip through the string key.
        assertEquals(Map.of(below, STONE), PlayerSnapshot.loadFromFile(server.level, file).blockChanges);
        Files.writeString(file.toPath(), "{\"x\": oops");
        // Invalid JSON gives null rather than an empty snapshot, and a missing file does the same.
        assertNull(PlayerSnapshot.loadFromFile(server.level, file));
        assertNull(PlayerSnapshot.loadFromFile(server.level, world.resolve("missing.json").toFile()));
    }
}
