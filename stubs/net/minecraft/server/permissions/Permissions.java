// Stand-in for Minecraft's Permissions, with a source's permission set as Permissions.Set.
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_GAMEMASTER;

    public interface Set {
        boolean hasPermission(Permissions permission);
    }
}
