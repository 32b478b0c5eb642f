/*
 * Stand-in for the game (Minecraft 1.7.10): a plain world, loaded from y 0 to 255, with ocean west
 * of x 0, plains up to x 63 and desert beyond.
 */
package net.minecraft.world;

import net.minecraft.world.biome.BiomeGenBase;
import net.minecraft.world.chunk.Chunk;

public class World {
    public boolean func_72899_e(int x, int y, int z) {
        return y >= 0 && y < 256;
    }

    public Chunk func_72938_d(int x, int z) {
        return new Chunk(x >> 4, z >> 4);
    }

    public BiomeGenBase func_72807_a(int x, int z) {
        return x < 0 ? BiomeGenBase.ocean : x < 64 ? BiomeGenBase.plains : BiomeGenBase.desert;
    }
}
