/*
 * Captures a player's position, facing, experience level, dimension and per-slot inventory as
 * codec-encoded NBT strings, then records the first prior state of each block the player changes
 * afterwards. The data is written to and read from pretty-printed JSON through Gson. Block changes
 * are held twice: as a live position-to-state map used for restoring, and as a string-keyed copy
 * that Gson can write. Turning the saved strings back into states needs the world's block
 * registry, so the two-argument loader must run before blocks can be restored. Restoring puts the
 * blocks back, empties both maps, then teleports the player and rebuilds the inventory.
 */
package com.alvevo.rbd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class PlayerSnapshot {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public double x, y, z;
    public float yaw, pitch;
    public int xpLevel;
    public String dimension;

    public List<String> inventoryNbt = new ArrayList<>();

    /**
     * Keys are written by logBlockChange as x,y,z text, e.g. 10,-5,3, and values are the block
     * state's NBT in text form; this map must stay in step with blockChanges.
     */
    public Map<String, String> blockChangesSaved = new HashMap<>();
    /**
     * Transient, so Gson never writes it; the two-argument loadFromFile rebuilds it from
     * blockChangesSaved.
     */
    public transient Map<BlockPos, BlockState> blockChanges = new HashMap<>();

    /**
     * Gson uses this when reading a file, so the list and map initializers run before fields are
     * filled.
     */
    public PlayerSnapshot() {}

    public PlayerSnapshot(ServerPlayer player) {
        Vec3 pos = player.position();
        this.x = pos.x;
        this.y = pos.y;
        this.z = pos.z;
        this.yaw = player.getYRot();
        this.pitch = player.getXRot();
        this.xpLevel = player.experienceLevel;
        this.dimension = player.level().dimension().identifier().toString();

        RegistryAccess access = player.registryAccess();
        // One entry is added for every slot, empty ones included, so list index i matches
        // inventory slot i when restoring.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                // Encoding uses the player's registry access; getOrThrow makes the constructor
                // throw if a stack cannot be encoded.
                Tag tag = ItemStack.CODEC
                        .encodeStart(access.createSerializationContext(NbtOps.INSTANCE), stack)
                        .getOrThrow();
                inventoryNbt.add(tag.toString());
            } else {
                // An empty string marks an empty slot, and restoring skips it.
                inventoryNbt.add("");
            }
        }
    }

    public void logBlockChange(BlockPos pos, BlockState previousState) {
        // The incoming position may be mutable, and an immutable copy keeps the map key from
        // changing after insertion.
        pos = pos.immutable();
        // Only the first change at a position is kept, so the map holds the state from before any
        // edit since the checkpoint; placing stone and then replacing it with dirt still restores
        // whatever was there first.
        if (!blockChanges.containsKey(pos)) {
            blockChanges.put(pos, previousState);
            CompoundTag blockTag = NbtUtils.writeBlockState(previousState);
            blockChangesSaved.put(pos.getX() + "," + pos.getY() + "," + pos.getZ(), blockTag.toString());
        }
    }

    public void restoreWorldAndPlayer(ServerPlayer player) {
        // Files saved without a dimension use the player's.
        ServerLevel world = dimension == null ? player.level()
                : player.level().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));

        // Restore blocks
        for (Map.Entry<BlockPos, BlockState> entry : blockChanges.entrySet()) {
            // UPDATE_ALL updates neighbours and sends the change to clients.
            world.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
        }
        // Both maps are emptied, so a later death undoes only changes made after this restore,
        // while position and inventory still return to the same snapshot.
        blockChanges.clear();
        blockChangesSaved.clear();

        // Restore position
        player.teleportTo(world, x, y, z, Collections.emptySet(), yaw, pitch, true);

        // Restore inventory
        player.getInventory().clearContent();
        RegistryAccess access = player.registryAccess();
        // The loop stops at the shorter of the saved list and the current inventory; slots beyond
        // the saved list stay empty after clearContent.
        for (int i = 0; i < inventoryNbt.size() && i < player.getInventory().getContainerSize(); i++) {
            String nbtStr = inventoryNbt.get(i);
            if (!nbtStr.isEmpty()) {
                try {
                    // The lambda below needs an effectively final copy of the loop index.
                    final int slot = i;
                    CompoundTag tag = TagParser.parseCompoundFully(nbtStr);

                    // A stack the codec rejects yields no result, and its slot stays empty.
                    ItemStack.CODEC
                            .parse(access.createSerializationContext(NbtOps.INSTANCE), tag)
                            .result().ifPresent(stack -> player.getInventory().setItem(slot, stack));

                } catch (Exception e) {
                    // A malformed entry loses only its own slot; the other slots are still
                    // restored.
                    e.printStackTrace();
                }
            }
        }

        // Only the level is set; progress within the level is left unchanged.
        player.experienceLevel = this.xpLevel;
    }

    /**
     * Errors are only logged; the result tells whether the file was written.
     */
    public boolean saveToFile(File file) {
        try (FileWriter writer = new FileWriter(file)) {
            // Gson writes every non-transient field, so blockChangesSaved is included and
            // blockChanges is not.
            GSON.toJson(this, writer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static PlayerSnapshot loadFromFile(File file) {
        // A missing file and an unreadable one both return null, so callers cannot tell them
        // apart.
        if (!file.exists()) return null;
        try (FileReader reader = new FileReader(file)) {
            return GSON.fromJson(reader, PlayerSnapshot.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Use this overload wherever blocks may be restored, because the one-argument loader leaves
     * blockChanges without the saved entries.
     */
    public static PlayerSnapshot loadFromFile(ServerLevel world, File file) {
        PlayerSnapshot snap = loadFromFile(file);
        if (snap == null) return null;

        snap.blockChanges = new HashMap<>();
        HolderLookup<Block> blockLookup = world.holderLookup(Registries.BLOCK);

        for (Map.Entry<String, String> entry : snap.blockChangesSaved.entrySet()) {
            try {
                // A key such as 10,-5,3 splits into three parts, and negative numbers parse
                // because only commas separate the values.
                String[] parts = entry.getKey().split(",");
                BlockPos pos = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
                CompoundTag blockTag = TagParser.parseCompoundFully(entry.getValue());

                BlockState state = NbtUtils.readBlockState(blockLookup, blockTag);
                // A null state from the reader is stored as air, so the map never holds null.
                snap.blockChanges.put(pos, state != null ? state : Blocks.AIR.defaultBlockState());
            } catch (Exception e) {
                // A bad entry is skipped and the rest still load.
                e.printStackTrace();
            }
        }
        return snap;
    }
}
