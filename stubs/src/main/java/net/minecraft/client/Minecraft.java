/* Stand-in for the game (Minecraft 1.7.10 client): the fields norlera reads. */
package net.minecraft.client;

import java.io.File;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.world.World;

public class Minecraft {
    private static Minecraft instance;

    /** The game directory. */
    public final File field_71412_D;
    /** The open screen; null while playing in a world. */
    public Object field_71462_r;
    /** The world; null at the main menu. */
    public World field_71441_e;
    public final GameSettings field_71474_y = new GameSettings();
    public EntityClientPlayerMP field_71439_g;
    public final FontRenderer field_71466_p = new FontRenderer();
    /** Display width and height. */
    public int field_71443_c;
    public int field_71440_d;
    /** The debug string, "N fps, M chunk updates". */
    public String field_71426_K = "";

    public Minecraft(File gameDir, int width, int height) {
        field_71412_D = gameDir;
        field_71443_c = width;
        field_71440_d = height;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }
}
