// Stand-in for Cloth Config's ConfigCategory.
package me.shedaniel.clothconfig2.api;

import java.util.*;

public class ConfigCategory {
    final List<FieldBuilder<?>> entries = new ArrayList<>();

    /**
     * Keeps the builder itself, where Cloth Config's addEntry takes a built entry.
     */
    public ConfigCategory addEntry(FieldBuilder<?> entry) { entries.add(entry); return this; }
}
