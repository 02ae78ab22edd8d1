// Stand-in for Minecraft's NbtUtils: a block state as its block's id.
package net.minecraft.nbt;

import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.state.BlockState;

public class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) {
        // Writes only the id; Minecraft also writes state properties.
        return new CompoundTag(Map.of("Name", state.block().id().toString()));
    }

    public static BlockState readBlockState(HolderLookup<Block> blocks, CompoundTag tag) {
        return blocks.get(Identifier.parse(String.valueOf(tag.values().get("Name")))).orElse(Blocks.AIR).defaultBlockState();
    }
}
