/*
 * Builds a Cloth Config screen whose three entries edit the fields of the shared RbdConfig
 * instance in place. When the screen saves, each entry's save consumer writes its value into that
 * instance. The saving runnable then writes the file and restarts the checkpoint countdown, so a
 * changed interval counts from zero.
 */
package com.alvevo.rbd;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RbdConfigScreen {

    public static Screen create(Screen parent) {
        // This is the same object the rest of the mod reads, so saved changes take effect without
        // reloading the file.
        RbdConfig config = RbdConfig.get();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Re:Zero Return by Death"))
                .setSavingRunnable(() -> {
                    config.save();
                    // Without this reset, a shortened interval would fire on the next tick if the
                    // counter had already passed the new limit.
                    ReturnByDeath.resetCheckpointTimer();
                });

        // All three entries go into this single category; the slider's 1–20 range matches the
        // clamp applied when the file is loaded.
        ConfigCategory category = builder.getOrCreateCategory(Component.literal("Return by Death"));
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // ── Enable / Disable ──────────────────────────────────────────────────
        category.addEntry(entryBuilder.startBooleanToggle(Component.literal("Return by Death"), config.enabled)
                .setDefaultValue(true)
                .setYesNoTextSupplier(val -> val
                        ? Component.literal("ON")
                        : Component.literal("OFF"))
                .setSaveConsumer(val -> config.enabled = val)
                .build());

        // ── Checkpoint Interval (1–20 minutes) ────────────────────────────────
        category.addEntry(entryBuilder.startIntSlider(Component.literal("Checkpoint Save Interval"),
                        config.checkpointIntervalMinutes, 1, 20)
                .setDefaultValue(5)
                .setTextGetter(val -> Component.literal("Minutes: " + val))
                .setSaveConsumer(val -> config.checkpointIntervalMinutes = val)
                .build());

        // ── Sound Version selector ────────────────────────────────────────────
        category.addEntry(entryBuilder.startEnumSelector(Component.literal("Return by Death Sound"),
                        RbdConfig.SoundVersion.class, config.soundVersion)
                .setDefaultValue(RbdConfig.SoundVersion.FIVE_SECOND)
                .setEnumNameProvider(val -> Component.literal(((RbdConfig.SoundVersion) val).getDisplayName()))
                .setSaveConsumer(val -> config.soundVersion = val)
                .build());

        return builder.build();
    }
}
