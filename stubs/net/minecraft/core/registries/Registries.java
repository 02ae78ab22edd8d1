// Stand-in for Minecraft's Registries: the block registry itself, the dimensions' key.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.*;
import net.minecraft.world.level.block.Block;

public interface Registries {
    Registry<Block> BLOCK = new Registry<>();
    ResourceKey<Registry<?>> DIMENSION = new ResourceKey<>(Identifier.parse("dimension"));
}
