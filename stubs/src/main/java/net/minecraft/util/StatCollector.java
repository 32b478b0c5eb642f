/* Stand-in for the game (Minecraft 1.7.10): labels from each loaded mod's en_US.lang. */
package net.minecraft.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;

public class StatCollector {
    /** The label for the key, or the key itself where no mod has it. */
    public static String func_74838_a(String key) {
        for (ModContainer mc : Loader.instance().getActiveModList()) {
            if (mc.mod == null) {
                continue;
            }
            try (InputStream in = mc.mod.getClass().getResourceAsStream("/assets/" + mc.modid + "/lang/en_US.lang")) {
                if (in == null) {
                    continue;
                }
                Properties lang = new Properties();
                lang.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                if (lang.containsKey(key)) {
                    return lang.getProperty(key);
                }
            } catch (Exception ignored) {
            }
        }
        return key;
    }
}
