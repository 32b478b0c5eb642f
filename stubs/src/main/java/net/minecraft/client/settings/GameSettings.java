/* Stand-in for the game (Minecraft 1.7.10): the settings norlera reads. */
package net.minecraft.client.settings;

public class GameSettings {
    /** F3 shown. */
    public boolean field_74330_P;
}
