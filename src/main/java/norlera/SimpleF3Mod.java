package norlera;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.relauncher.Side;

/**
 * Entry point. Loads config, decides whether to defer to LOTR+'s own
 * Better F3 (if present), and initialises the overlay on the client.
 */
@Mod(
    modid   = SimpleF3Mod.MODID,
    name    = SimpleF3Mod.NAME,
    version = SimpleF3Mod.VERSION
)
public class SimpleF3Mod {

    public static final String MODID   = "norlera";
    public static final String NAME    = "NorleRa";
    public static final String VERSION = "1.1.1";

    /** Set during preInit. */
    private static boolean lotrPlusPresent = false;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        SimpleF3Config.load(event.getModConfigurationDirectory());
        lotrPlusPresent = detectLotrPlus();
        if (lotrPlusPresent) {
            System.out.println("[NorleRa] LOTR+ Better F3 detected — overlay disabled.");
        }
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Only the client builds the overlay, so a dedicated server never touches it.
        if (event.getSide() == Side.CLIENT) {
            SimpleF3Overlay.init();
        }
    }

    // ----- Public API ------------------------------------------------

    public static boolean isLotrPlusPresent() { return lotrPlusPresent; }

    public static boolean shouldRender() {
        // Both must hold: the config switch is on and there is no LOTR+ overlay to defer to.
        return SimpleF3Config.enabled && !lotrPlusPresent;
    }

    // ----- Detection -------------------------------------------------

    private static boolean detectLotrPlus() {
        // Without the lotr mod there is nothing to defer to, so no class lookup is attempted.
        if (!Loader.isModLoaded("lotr")) return false;

        // LOTR+ Better F3 lives inside the LOTR mod under
        //   lotr.client.debug.LOTRBetterF3
        // If that class exists, the user has the patch enabled.
        try {
            // Passing false checks that the class exists without running its static initializers.
            Class.forName("lotr.client.debug.LOTRBetterF3",
                          false,
                          SimpleF3Mod.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            // LOTR is loaded but the Better F3 class isn't. We next check
            // the version string as a secondary signal.
        }

        try {
            ModContainer mc = Loader.instance()
                    .getIndexedModList().get("lotr");
            if (mc == null) return false;
            String v = mc.getVersion();
            if (v == null) return false;
            // Lowercased so that "V1.4" matches "v1."; "1.21" may appear anywhere in the string.
            v = v.toLowerCase();
            // Either a 1.21-style or a v1.x version counts as LOTR+.
            return v.indexOf("1.21") >= 0 || v.startsWith("v1.");
        } catch (Throwable ignored) {
            // Any failure while reading the version counts as no LOTR+, so NorleRa does not
            // defer.
            return false;
        }
    }
}
