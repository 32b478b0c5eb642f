/* Stand-in for the game (Minecraft 1.7.10): prints each box it is asked to draw. */
package net.minecraft.client.gui;

public class Gui {
    public static void func_73734_a(int x0, int y0, int x1, int y1, int color) {
        System.out.println(String.format("box %d,%d to %d,%d colour #%08X", x0, y0, x1, y1, color));
    }
}
