/*
 * Turns a player's death into a return to their last checkpoint. Each online player's snapshot is
 * taken every configured interval, cached by UUID and copied to JSON in the world folder; block
 * breaks and block uses then log the prior state of the affected positions into that snapshot. On
 * death with a checkpoint the inventory is emptied. After respawn, nearby dropped items are
 * removed, the chosen sound plays, and the snapshot puts back blocks, position, inventory and
 * level. Snapshots are loaded from disk on join or first need, and written back on disconnect.
 */
package com.alvevo.rbd;

import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;

public class ReturnByDeath implements ModInitializer {
    public static final String MOD_ID = "rezero_rbd";

    // ── All 4 sound versions ──────────────────────────────────────────────────
    public static final Identifier RBD_SOUND_5SEC_ID     = Identifier.fromNamespaceAndPath(MOD_ID, "return_by_death_5sec");
    public static final Identifier RBD_SOUND_10SEC_ID    = Identifier.fromNamespaceAndPath(MOD_ID, "return_by_death_10sec");
    public static final Identifier RBD_SOUND_30SEC_ID    = Identifier.fromNamespaceAndPath(MOD_ID, "return_by_death_30sec");
    public static final Identifier RBD_SOUND_S4_ID       = Identifier.fromNamespaceAndPath(MOD_ID, "return_by_death_s4");

    public static final SoundEvent RBD_SOUND_5SEC     = SoundEvent.createVariableRangeEvent(RBD_SOUND_5SEC_ID);
    public static final SoundEvent RBD_SOUND_10SEC    = SoundEvent.createVariableRangeEvent(RBD_SOUND_10SEC_ID);
    public static final SoundEvent RBD_SOUND_30SEC    = SoundEvent.createVariableRangeEvent(RBD_SOUND_30SEC_ID);
    public static final SoundEvent RBD_SOUND_S4       = SoundEvent.createVariableRangeEvent(RBD_SOUND_S4_ID);

    /**
     * Cache of loaded or freshly taken snapshots keyed by player UUID; getOrLoadSnapshot fills it
     * from disk on a miss.
     */
    private static final Map<UUID, PlayerSnapshot> snapshots = new HashMap<>();
    /**
     * Server ticks since the last checkpoint round; the counter is shared, so every online player
     * is saved on the same tick.
     */
    private static int tickCounter = 0;

    @Override
    public void onInitialize() {
        // Registers the four events under the same ids that getSelectedSoundId returns as text.
        Registry.register(BuiltInRegistries.SOUND_EVENT, RBD_SOUND_5SEC_ID,  RBD_SOUND_5SEC);
        Registry.register(BuiltInRegistries.SOUND_EVENT, RBD_SOUND_10SEC_ID, RBD_SOUND_10SEC);
        Registry.register(BuiltInRegistries.SOUND_EVENT, RBD_SOUND_30SEC_ID, RBD_SOUND_30SEC);
        Registry.register(BuiltInRegistries.SOUND_EVENT, RBD_SOUND_S4_ID,    RBD_SOUND_S4);

        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) ->
                registerCommands(dispatcher));

        ServerPlayConnectionEvents.JOIN.register((ServerGamePacketListenerImpl handler, PacketSender sender, MinecraftServer s) -> {
            // Fills the cache from the player's file ahead of need; the returned snapshot is not
            // used here.
            getOrLoadSnapshot(handler.getPlayer());
        });

        ServerPlayConnectionEvents.DISCONNECT.register((ServerGamePacketListenerImpl handler, MinecraftServer s) -> {
            ServerPlayer player = handler.getPlayer();
            PlayerSnapshot snapshot = snapshots.get(player.getUUID());
            if (snapshot != null) {
                // Writes the cached snapshot, including block changes logged since the last
                // checkpoint, so they survive a restart; a player with no snapshot writes nothing.
                snapshot.saveToFile(getSaveFile(player));
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter does not advance while the mod is disabled.
            if (!RbdConfig.get().enabled) return;
            tickCounter++;
            // A 5-minute interval fires after 6000 ticks, and the counter then restarts from 0.
            if (tickCounter >= RbdConfig.get().getCheckpointIntervalTicks()) {
                tickCounter = 0;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    // Each call replaces the player's snapshot with a new one, so block changes
                    // logged before this point are no longer undone.
                    saveCheckpoint(player);
                }
            }
        });

        // This runs before the block is removed, so state is still the block being broken;
        // returning true never cancels the break.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, be) -> {
            if (!RbdConfig.get().enabled) return true;
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                // Without a checkpoint there is nothing to log into, and changes made then are not
                // tracked.
                PlayerSnapshot snapshot = getOrLoadSnapshot(serverPlayer);
                if (snapshot != null) snapshot.logBlockChange(pos, state);
            }
            return true;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!RbdConfig.get().enabled) return InteractionResult.PASS;
            if (!world.isClientSide() && player instanceof ServerPlayer serverPlayer) {
                PlayerSnapshot snapshot = getOrLoadSnapshot(serverPlayer);
                if (snapshot != null) {
                    // This is the cell next to the clicked face, where a placed block would go;
                    // its state is logged before the interaction, whether or not anything is
                    // placed.
                    BlockPos placePos = hitResult.getBlockPos().relative(hitResult.getDirection());
                    snapshot.logBlockChange(placePos, world.getBlockState(placePos));
                }
            }
            // PASS lets the normal interaction go ahead.
            return InteractionResult.PASS;
        });

        ServerPlayerEvents.ALLOW_DEATH.register((player, damageSource, damageAmount) -> {
            if (!RbdConfig.get().enabled) return true;
            // Emptying the inventory before the death goes ahead leaves nothing in it to drop; the
            // snapshot brings the saved inventory back on respawn.
            if (hasCheckpoint(player)) {
                player.getInventory().clearContent();
            }
            // Death is never cancelled.
            return true;
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // When alive is true the respawn did not follow a death, so it is skipped.
            if (!RbdConfig.get().enabled || alive) return;
            PlayerSnapshot snapshot = getOrLoadSnapshot(newPlayer);
            if (snapshot == null) return;

            // Clear dropped items around the respawned player
            AABB searchBox = newPlayer.getBoundingBox().inflate(128.0D);
            // Removes every item entity within 128 blocks of the new player's bounding box, not
            // only the player's own drops.
            for (ItemEntity itemEntity : newPlayer.level().getEntitiesOfClass(ItemEntity.class, searchBox)) {
                itemEntity.discard();
            }

            // Stop the previous sound then play the selected version
            MinecraftServer server = newPlayer.level().getServer();
            if (server != null) {
                // Suppressed output hides the commands' feedback, and the raised permission lets
                // them run whatever the player's own permission level is.
                CommandSourceStack source = newPlayer.createCommandSourceStack().withSuppressedOutput()
                        .withMaximumPermission(LevelBasedPermissionSet.GAMEMASTER);
                // Stopping sounds first keeps an earlier return sound from overlapping the new
                // one.
                server.getCommands().performPrefixedCommand(source, "stopsound @s");
                server.getCommands().performPrefixedCommand(source, "playsound " + getSelectedSoundId() + " master @s");
            }

            // The snapshot stays cached after this, so a later death returns to the same
            // checkpoint until a new one is taken.
            snapshot.restoreWorldAndPlayer(newPlayer);
        });
    }

    /**
     * Returns the full sound event ID string for the currently selected version.
     */
    private static String getSelectedSoundId() {
        // These ids match the ones registered in onInitialize; FIVE_SECOND falls through to the
        // default branch.
        return switch (RbdConfig.get().soundVersion) {
            case TEN_SECOND    -> "rezero_rbd:return_by_death_10sec";
            case THIRTY_SECOND -> "rezero_rbd:return_by_death_30sec";
            case SEASON_FOUR   -> "rezero_rbd:return_by_death_s4";
            default            -> "rezero_rbd:return_by_death_5sec";
        };
    }

    /**
     * Restarts the countdown to the next checkpoint round for all players at once.
     */
    public static void resetCheckpointTimer() {
        tickCounter = 0;
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /rbd true and /rbd false toggle and save the setting, while /rbd checkpoint save and
        // /rbd checkpoint delete act on the player who runs them; the requirement on the root node
        // applies to every subcommand.
        dispatcher.register(Commands.literal("rbd")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("true")
                        .executes(ctx -> {
                            RbdConfig config = RbdConfig.get();
                            config.enabled = true;
                            config.save();
                            // Restarting the countdown makes the first checkpoint after a toggle
                            // come a full interval later.
                            resetCheckpointTimer();
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("§a[Re:Zero] Return by Death enabled!"), false);
                            return 1;
                        })
                )
                .then(Commands.literal("false")
                        .executes(ctx -> {
                            RbdConfig config = RbdConfig.get();
                            config.enabled = false;
                            config.save();
                            resetCheckpointTimer();
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("§c[Re:Zero] Return by Death disabled!"), false);
                            return 1;
                        })
                )
                .then(Commands.literal("checkpoint")
                        .then(Commands.literal("save")
                                .executes(ctx -> {
                                    // getPlayerOrException makes the command fail when a
                                    // non-player source, such as the console, runs it.
                                    saveCheckpoint(ctx.getSource().getPlayerOrException());
                                    return 1;
                                })
                        )
                        .then(Commands.literal("delete")
                                .executes(ctx -> {
                                    deleteCheckpoint(ctx.getSource().getPlayerOrException());
                                    return 1;
                                })
                        )
                )
        );
    }

    public static void saveCheckpoint(ServerPlayer player) {
        // While the mod is disabled no checkpoint is taken, even from the command, and no message
        // is sent.
        if (!RbdConfig.get().enabled) return;
        PlayerSnapshot snapshot = new PlayerSnapshot(player);
        snapshots.put(player.getUUID(), snapshot);
        File file = getSaveFile(player);
        // The cached snapshot is replaced even if writing the file fails; only the chat message
        // depends on the write.
        if (snapshot.saveToFile(file)) player.sendSystemMessage(Component.literal("§d[Re:Zero] Checkpoint saved!"));
    }

    public static void deleteCheckpoint(ServerPlayer player) {
        snapshots.remove(player.getUUID());
        File file = getSaveFile(player);
        // The message below is sent even when there was no checkpoint to delete.
        if (file.exists()) file.delete();
        player.sendSystemMessage(Component.literal("§c[Re:Zero] Checkpoint deleted!"));
    }

    private static PlayerSnapshot getOrLoadSnapshot(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // A cached snapshot takes precedence over the file.
        if (snapshots.containsKey(uuid)) return snapshots.get(uuid);

        File file = getSaveFile(player);
        if (file.exists()) {
            // The two-argument loader turns block changes saved in the file into restorable
            // states.
            PlayerSnapshot snapshot = PlayerSnapshot.loadFromFile(player.level(), file);
            if (snapshot != null) {
                snapshots.put(uuid, snapshot);
                return snapshot;
            }
        }
        // Null means no checkpoint: either no file exists or the file could not be read.
        return null;
    }

    private static boolean hasCheckpoint(ServerPlayer player) {
        return getOrLoadSnapshot(player) != null;
    }

    private static File getSaveFile(ServerPlayer player) {
        // Files live in rbd_checkpoints inside the world folder, one per player, named by UUID
        // with a .json suffix; the folder is created on first use.
        File dir = new File(player.level().getServer().getWorldPath(LevelResource.ROOT).toFile(), "rbd_checkpoints");
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, player.getUUID().toString() + ".json");
    }
}
