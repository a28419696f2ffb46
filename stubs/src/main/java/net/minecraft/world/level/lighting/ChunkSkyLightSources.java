/* Stand-in for Minecraft's ChunkSkyLightSources (not the game's code). */
package net.minecraft.world.level.lighting;

import net.minecraft.client.multiplayer.ClientLevel;

public final class ChunkSkyLightSources {
    private final ClientLevel level;
    private final int chunkX;
    private final int chunkZ;

    public ChunkSkyLightSources(ClientLevel level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /** The lowest y that still gets full sky light: just above the column's top non-air block. */
    public int getLowestSourceY(int x, int z) {
        return level.columnTop(chunkX * 16 + x, chunkZ * 16 + z) + 1;
    }
}
