// Stand-in for Minecraft's ServerPlayer, with an offline server's UUID.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    public final String name;
    public final boolean op;
    private final UUID uuid;

    public ServerPlayer(ServerLevel level, String name, boolean op) {
        super(level);
        this.name = name;
        this.op = op;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUUID() { return uuid; }

    public RegistryAccess registryAccess() { return new RegistryAccess(); }

    /**
     * Relatives and resetCamera are ignored, so coordinates are always absolute, unlike Minecraft.
     */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<?> relatives, float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        position = new Vec3(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
        return true;
    }

    public void sendSystemMessage(Component message) { System.out.println("[" + name + "] " + message.getString()); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, op, false); }
}
