/* Stand-in for the game (Forge Mod Loader): handler order, highest first. */
package cpw.mods.fml.common.eventhandler;

public enum EventPriority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}
