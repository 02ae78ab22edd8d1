// Stand-in for Minecraft's ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public record ItemEntity(ServerLevel level, Vec3 position, ItemStack getItem) {
    /**
     * Records compare by value, so this removes the first equal entity in the list, whereas
     * Minecraft entities compare by identity.
     */
    public void discard() { level.entities.remove(this); }
}
