// Stand-in for Minecraft's Blocks: a few, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public class Blocks {
    public static final Block AIR = register("air"), STONE = register("stone"), DIRT = register("dirt");

    private static Block register(String name) {
        return Registry.register(Registries.BLOCK, Identifier.parse(name), new Block(Identifier.parse(name)));
    }

    /**
     * Minecraft's Blocks has no byName, and here an unregistered name throws
     * IllegalArgumentException.
     */
    public static Block byName(String name) { return Registries.BLOCK.get(Identifier.parse(name)).orElseThrow(() -> new IllegalArgumentException("Unknown block " + name)); }
}
