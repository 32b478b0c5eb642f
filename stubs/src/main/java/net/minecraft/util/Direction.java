/* Stand-in for the game (Minecraft 1.7.10): the facing names by quarter of yaw. */
package net.minecraft.util;

public class Direction {
    public static final String[] field_82373_c = {"SOUTH", "WEST", "NORTH", "EAST"};
}
