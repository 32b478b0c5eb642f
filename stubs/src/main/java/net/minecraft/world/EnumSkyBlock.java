/* Stand-in for the game (Minecraft 1.7.10): the two kinds of light. */
package net.minecraft.world;

public enum EnumSkyBlock {
    Sky, Block
}
