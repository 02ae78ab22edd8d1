// Stand-in for Cloth Config's field builders and the entries they build.
package me.shedaniel.clothconfig2.api;

import java.util.function.*;
import net.minecraft.network.chat.Component;

public class FieldBuilder<T> {
    private final Component label;
    private final Function<String, T> parser;
    private T value;
    private Function<T, Component> text;
    private Consumer<T> saveConsumer;

    FieldBuilder(Component label, T value, Function<String, T> parser) {
        this.label = label;
        this.value = value;
        this.parser = parser;
    }

    /**
     * The default is dropped here; Cloth Config keeps it for the entry's reset button.
     */
    public FieldBuilder<T> setDefaultValue(T defaultValue) { return this; }

    public FieldBuilder<T> setYesNoTextSupplier(Function<T, Component> text) { this.text = text; return this; }

    public FieldBuilder<T> setTextGetter(Function<T, Component> text) { this.text = text; return this; }

    public FieldBuilder<T> setEnumNameProvider(Function<T, Component> text) { this.text = text; return this; }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) { this.saveConsumer = saveConsumer; return this; }

    public FieldBuilder<T> build() { return this; }

    public void set(String text) { value = parser.apply(text); }

    public void save() { saveConsumer.accept(value); }

    @Override
    public String toString() { return label.getString() + ": " + text.apply(value).getString(); }
}
