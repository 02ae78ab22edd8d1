// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.Identifier;

public class Registry<T> implements HolderLookup<T> {
    private final Map<Identifier, T> values = new HashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // Re-registering an id replaces it; Minecraft rejects duplicates.
        registry.values.put(id, value);
        return value;
    }

    @Override
    public Optional<T> get(Identifier id) { return Optional.ofNullable(values.get(id)); }
}
