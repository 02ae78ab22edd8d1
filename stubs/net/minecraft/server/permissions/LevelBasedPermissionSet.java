// Stand-in for Minecraft's LevelBasedPermissionSet.
package net.minecraft.server.permissions;

public interface LevelBasedPermissionSet {
    Permissions.Set GAMEMASTER = permission -> true;
}
