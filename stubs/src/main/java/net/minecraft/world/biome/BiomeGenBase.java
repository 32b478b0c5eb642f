/* Stand-in for the game (Minecraft 1.7.10): a biome's id, colour and name. */
package net.minecraft.world.biome;

public class BiomeGenBase {
    /**
     * These colours differ from the game's biome colours, though the ids and names match.
     */
    public static final BiomeGenBase ocean = new BiomeGenBase(0, 0x3050B0, "Ocean");
    public static final BiomeGenBase plains = new BiomeGenBase(1, 0x80B050, "Plains");
    public static final BiomeGenBase desert = new BiomeGenBase(2, 0xE0C060, "Desert");

    public final int field_76756_M;
    public final int field_76790_z;
    public final String field_76791_y;

    public BiomeGenBase(int id, int color, String name) {
        field_76756_M = id;
        field_76790_z = color;
        field_76791_y = name;
    }
}
