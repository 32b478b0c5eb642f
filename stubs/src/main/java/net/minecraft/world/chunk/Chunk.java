/* Stand-in for the game (Minecraft 1.7.10): a chunk lit by one torch at 0, 64, 0. */
package net.minecraft.world.chunk;

import net.minecraft.world.EnumSkyBlock;

public class Chunk {
    private final int chunkX;
    private final int chunkZ;

    public Chunk(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** Light at a block inside the chunk: the torch's 14 less the steps to it, and full sky. */
    public int func_76614_a(EnumSkyBlock type, int x, int y, int z) {
        if (type == EnumSkyBlock.Sky) {
            return 15;
        }
        int steps = Math.abs(chunkX * 16 + x) + Math.abs(y - 64) + Math.abs(chunkZ * 16 + z);
        return Math.max(0, 14 - steps);
    }
}
