// Stand-in for Minecraft's Registries, holding the block registry itself.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public interface Registries {
    Registry<Block> BLOCK = new Registry<>();
}
