package norlera;

import java.io.File;

import net.minecraftforge.common.config.Configuration;

/**
 * Tiny Forge config file. Just the things someone would actually want to
 * flip without recompiling.
 *
 * File location: norlera.cfg in the mod configuration directory
 */
public final class SimpleF3Config {

    public static boolean enabled        = true;
    public static boolean showSystemInfo = true;

    private static Configuration config;

    private SimpleF3Config() {}

    public static void load(File configDir) {
        File f = new File(configDir, "norlera.cfg");
        config = new Configuration(f);
        sync();
    }

    public static void sync() {
        // Before load there is no file, so the fields keep their true defaults.
        if (config == null) return;
        enabled = config.getBoolean(
                "enabled", "general", true,
                "Master switch for Simple F3 overlay. Easy off without removing the jar.");
        showSystemInfo = config.getBoolean(
                "showSystemInfo", "general", true,
                "Show OS/CPU/GPU/RAM system chips on the right side.");
        // getBoolean adds any missing key with its default, so the first run writes the file and
        // later runs save only when something changed.
        if (config.hasChanged()) config.save();
    }
}
