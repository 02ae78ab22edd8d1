// Stand-in for Minecraft's NbtOps.
package net.minecraft.nbt;

import com.mojang.serialization.Codec.DynamicOps;
import java.util.Map;

public enum NbtOps implements DynamicOps<Tag> {
    INSTANCE;

    @Override
    public Tag createMap(Map<String, Object> fields) { return new CompoundTag(fields); }

    @Override
    public Map<String, Object> getMap(Tag input) { return ((CompoundTag) input).values(); }
}
