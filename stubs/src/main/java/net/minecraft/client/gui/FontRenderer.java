/* Stand-in for the game (Minecraft 1.7.10): prints each string it is asked to draw. */
package net.minecraft.client.gui;

public class FontRenderer {
    /** Six pixels a character; a \u00A7 code and the character after it take none. */
    public int func_78256_a(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00A7') {
                i++;
            } else {
                w += 6;
            }
        }
        return w;
    }

    public int func_78261_a(String text, int x, int y, int color) {
        System.out.println(String.format("text \"%s\" at %d,%d colour #%06X",
                text.replaceAll("\u00A7.", ""), x, y, color & 0xFFFFFF));
        return x + func_78256_a(text);
    }
}
