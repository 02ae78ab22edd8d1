// Stand-in for Minecraft's ItemStack: an item id and a count.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Map;
import net.minecraft.resources.Identifier;

public record ItemStack(Identifier id, int count) {
    public static final ItemStack EMPTY = new ItemStack(Identifier.parse("air"), 0);
    public static final Codec<ItemStack> CODEC = new Codec<>(
            stack -> Map.of("id", stack.id.toString(), "count", stack.count),
            fields -> new ItemStack(Identifier.parse((String) fields.get("id")), (Integer) fields.get("count")));

    /**
     * Minecraft also treats an air item as empty.
     */
    public boolean isEmpty() { return count <= 0; }

    @Override
    public String toString() { return count + " " + id; }
}
