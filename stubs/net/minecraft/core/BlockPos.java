// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public BlockPos immutable() { return this; }

    public BlockPos relative(Direction direction) {
        return new BlockPos(x + direction.x, y + direction.y, z + direction.z);
    }

    /**
     * Prints "1 2 3", where Minecraft prints "BlockPos{x=1, y=2, z=3}".
     */
    @Override
    public String toString() { return x + " " + y + " " + z; }
}
