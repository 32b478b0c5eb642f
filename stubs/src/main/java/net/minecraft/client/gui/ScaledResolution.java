/* Stand-in for the game (Minecraft 1.7.10): the GUI's size at its automatic scale. */
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;

    /** The scale grows while the display still holds 320x240 for each step. */
    public ScaledResolution(Minecraft mc, int width, int height) {
        int scale = 1;
        while (width / (scale + 1) >= 320 && height / (scale + 1) >= 240) {
            scale++;
        }
        scaledWidth = (width + scale - 1) / scale;
    }

    public int func_78326_a() {
        return scaledWidth;
    }
}
