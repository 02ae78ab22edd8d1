// Stand-in for Minecraft's Screen, as the config screen that Cloth Config builds.
package net.minecraft.client.gui.screens;

import java.util.List;
import me.shedaniel.clothconfig2.api.FieldBuilder;
import net.minecraft.network.chat.Component;

public record Screen(Component title, List<FieldBuilder<?>> entries, Runnable savingRunnable) {
    public void set(int entry, String value) { entries.get(entry - 1).set(value); }

    public void save() {
        entries.forEach(FieldBuilder::save);
        savingRunnable.run();
    }
}
