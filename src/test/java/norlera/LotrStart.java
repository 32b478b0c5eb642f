package norlera;

import java.io.File;

import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.ModContainer;
import cpw.mods.fml.relauncher.Side;

/** A start of the game with, where a version is given, the lotr mod loaded beside norlera. */
public final class LotrStart {
    private LotrStart() {
    }

    public static boolean overlayOn(File gameDir, String lotrVersion) throws Exception {
        Loader.instance().getIndexedModList().remove("lotr");
        if (lotrVersion != null) {
            Loader.instance().getIndexedModList().put("lotr", new ModContainer("lotr", lotrVersion, null));
        }
        Game.start(gameDir, Side.CLIENT);
        return SimpleF3Mod.shouldRender();
    }
}
