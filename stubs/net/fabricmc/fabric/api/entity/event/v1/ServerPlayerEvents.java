// Stand-in for Fabric API's ServerPlayerEvents.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public interface ServerPlayerEvents {
    Event<AllowDeath> ALLOW_DEATH = new Event<>();
    Event<AfterRespawn> AFTER_RESPAWN = new Event<>();

    /**
     * The damage source is plain Object here, not Minecraft's DamageSource.
     */
    interface AllowDeath { boolean allowDeath(ServerPlayer player, Object damageSource, float damageAmount); }

    interface AfterRespawn { void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive); }
}
