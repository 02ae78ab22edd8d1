// Stand-in for Minecraft's TagParser: SNBT compounds of quoted strings and ints.
package net.minecraft.nbt;

import com.mojang.brigadier.CommandDispatcher.CommandSyntaxException;
import java.util.*;
import java.util.regex.*;

public class TagParser {
    private static final String ENTRY = "(\\w+):(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))";
    private static final Pattern COMPOUND = Pattern.compile("\\{(" + ENTRY + "(," + ENTRY + ")*)?}");
    private static final Pattern FIELD = Pattern.compile(ENTRY);

    /**
     * Any whitespace makes input malformed here, though Minecraft's parser skips it.
     */
    public static CompoundTag parseCompoundFully(String snbt) throws CommandSyntaxException {
        if (!COMPOUND.matcher(snbt).matches()) throw new CommandSyntaxException("Malformed SNBT: " + snbt);
        Map<String, Object> values = new HashMap<>();
        for (Matcher field = FIELD.matcher(snbt); field.find(); ) {
            values.put(field.group(1), field.group(3) != null
                    ? Integer.valueOf(field.group(3)) : field.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return new CompoundTag(values);
    }
}
