// Stand-in for Minecraft's CompoundTag: strings and ints, written as SNBT.
package net.minecraft.nbt;

import java.util.*;

public record CompoundTag(Map<String, Object> values) implements Tag {
    public CompoundTag {
        values = new TreeMap<>(values);
    }

    @Override
    public String toString() {
        StringJoiner snbt = new StringJoiner(",", "{", "}");
        // Always uses double quotes, where Minecraft uses single ones for text containing a double
        // quote.
        values.forEach((key, value) -> snbt.add(key + ":" + (value instanceof String text
                ? '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"' : value)));
        return snbt.toString();
    }
}
