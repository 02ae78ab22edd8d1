// Stand-in for Minecraft's ServerLevel and Level: blocks set (air elsewhere) and item entities.
package net.minecraft.server.level;

import java.util.*;
import net.minecraft.core.*;
import net.minecraft.resources.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel {
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final List<ItemEntity> entities = new ArrayList<>();
    private final MinecraftServer server;
    private final ResourceKey<ServerLevel> dimension;

    public ServerLevel(MinecraftServer server, String dimension) {
        this.server = server;
        this.dimension = new ResourceKey<>(Identifier.parse(dimension));
    }

    public ResourceKey<ServerLevel> dimension() { return dimension; }

    public MinecraftServer getServer() { return server; }

    public boolean isClientSide() { return false; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, AIR); }

    /**
     * Flags are ignored, no neighbours update, and true comes back even when nothing changes,
     * whereas Minecraft returns false then.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.equals(AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public <T> HolderLookup<T> holderLookup(Registry<T> registry) { return registry; }

    public <T> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return entities.stream().filter(type::isInstance).filter(entity -> box.contains(entity.position())).map(type::cast).toList();
    }
}
