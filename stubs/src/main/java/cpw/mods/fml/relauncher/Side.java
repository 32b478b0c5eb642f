/* Stand-in for the game (Forge Mod Loader): which side runs. */
package cpw.mods.fml.relauncher;

public enum Side {
    CLIENT, SERVER
}
