// Stand-in for Fabric API's PlayerBlockBreakEvents.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public interface PlayerBlockBreakEvents {
    Event<Before> BEFORE = new Event<>();

    interface Before {
        /**
         * Fabric passes Level and a BlockEntity, not ServerLevel and Object.
         */
        boolean beforeBlockBreak(ServerLevel world, Player player, BlockPos pos, BlockState state, Object blockEntity);
    }
}
