// Stand-in for Minecraft's Player and Entity.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.*;

public class Player {
    public int experienceLevel;
    protected Vec3 position = new Vec3(0, 64, 0);
    protected float yRot, xRot;
    protected ServerLevel level;
    private final Inventory inventory = new Inventory();

    public Player(ServerLevel level) { this.level = level; }

    public ServerLevel level() { return level; }

    public Vec3 position() { return position; }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    /**
     * Always standing size, whereas Minecraft shrinks the box when crouching, swimming or
     * sleeping.
     */
    public AABB getBoundingBox() { return new AABB(position.x - 0.3, position.y, position.z - 0.3, position.x + 0.3, position.y + 1.8, position.z + 0.3); }

    public Inventory getInventory() { return inventory; }
}
