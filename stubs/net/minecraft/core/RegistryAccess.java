// Stand-in for Minecraft's RegistryAccess.
package net.minecraft.core;

import com.mojang.serialization.Codec.DynamicOps;

public class RegistryAccess {
    /**
     * Returns ops unchanged, without Minecraft's registry context.
     */
    public <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) { return ops; }
}
