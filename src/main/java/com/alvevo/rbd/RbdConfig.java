/*
 * Holds the mod's settings in one shared instance. That instance is read from
 * config/rezero_rbd.json under the working directory when the class first loads, with out-of-range
 * values corrected, and save writes it back. Other code reads and changes the public fields
 * directly, then calls save to persist them.
 */
package com.alvevo.rbd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.minecraft.SharedConstants;

public class RbdConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(System.getProperty("user.dir"), "config/rezero_rbd.json");
    /**
     * This is declared after GSON and CONFIG_FILE because load uses both; static fields initialize
     * in order, so moving this line up would hand load null values.
     */
    private static final RbdConfig INSTANCE = load();

    // ── Sound version enum ────────────────────────────────────────────────────
    public enum SoundVersion {
        FIVE_SECOND("5 Second Version"),
        TEN_SECOND("10 Second Version"),
        THIRTY_SECOND("30 Second Version"),
        SEASON_FOUR("Season 4 Version");

        private final String displayName;
        SoundVersion(String displayName) { this.displayName = displayName; }
        /**
         * Text shown for each option in the config screen's selector.
         */
        public String getDisplayName() { return displayName; }
    }

    public boolean enabled = true;
    public int checkpointIntervalMinutes = 5;
    public SoundVersion soundVersion = SoundVersion.FIVE_SECOND;

    public static RbdConfig get() {
        return INSTANCE;
    }

    public void save() {
        try {
            File parent = CONFIG_FILE.getParentFile();
            // Creates the config folder on the first save, so the writer does not fail on a
            // missing directory.
            if (!parent.exists()) {
                parent.mkdirs();
            }
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            System.err.println("[Re:Zero] Could not save config.");
            e.printStackTrace();
        }
    }

    private static RbdConfig load() {
        if (!CONFIG_FILE.exists()) {
            RbdConfig defaultConfig = new RbdConfig();
            // A first run writes the defaults, so the file exists to be edited.
            defaultConfig.save();
            return defaultConfig;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            RbdConfig loaded = GSON.fromJson(reader, RbdConfig.class);
            // An empty file parses to null; defaults are then used but not written back.
            if (loaded == null) return new RbdConfig();
            // Sanitize values
            loaded.checkpointIntervalMinutes = Math.max(1, Math.min(20, loaded.checkpointIntervalMinutes));
            // Guard against a missing sound version
            if (loaded.soundVersion == null) loaded.soundVersion = SoundVersion.FIVE_SECOND;
            return loaded;
        } catch (Exception e) {
            System.err.println("[Re:Zero] Could not load config. Using defaults.");
            e.printStackTrace();
            return new RbdConfig();
        }
    }

    public int getCheckpointIntervalTicks() {
        // At the standard 1200 ticks per minute, the default of 5 minutes gives 6000 ticks.
        return checkpointIntervalMinutes * SharedConstants.TICKS_PER_MINUTE;
    }
}
