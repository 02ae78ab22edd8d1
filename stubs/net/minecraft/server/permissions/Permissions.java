// Stand-in for Minecraft's Permissions and PermissionSet.
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_GAMEMASTER;

    public interface Set {
        boolean hasPermission(Permissions permission);
    }
}
