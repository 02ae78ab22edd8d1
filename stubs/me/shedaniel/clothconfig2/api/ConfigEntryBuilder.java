// Stand-in for Cloth Config's ConfigEntryBuilder.
package me.shedaniel.clothconfig2.api;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {
    public FieldBuilder<Boolean> startBooleanToggle(Component label, boolean value) {
        return new FieldBuilder<>(label, value, text -> switch (text) {
            case "true" -> true;
            case "false" -> false;
            default -> throw new IllegalArgumentException("Not true or false: " + text);
        });
    }

    /**
     * Unlike Cloth Config's slider, this takes typed text and clamps it, so 150 with max 100 gives
     * 100.
     */
    public FieldBuilder<Integer> startIntSlider(Component label, int value, int min, int max) {
        return new FieldBuilder<>(label, value, text -> Math.max(min, Math.min(max, Integer.parseInt(text))));
    }

    public <T extends Enum<T>> FieldBuilder<T> startEnumSelector(Component label, Class<T> type, T value) {
        return new FieldBuilder<>(label, value, text -> Enum.valueOf(type, text));
    }
}
