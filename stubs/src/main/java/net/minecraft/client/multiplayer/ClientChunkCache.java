/* Stand-in for Minecraft's ClientChunkCache (not the game's code): chunks within a radius of 0,0 are loaded. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.chunk.LevelChunk;

public final class ClientChunkCache {
    private final ClientLevel level;
    private final int radius;

    ClientChunkCache(ClientLevel level, int radius) {
        this.level = level;
        this.radius = radius;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return Math.abs(chunkX) <= radius && Math.abs(chunkZ) <= radius;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return hasChunk(chunkX, chunkZ) ? new LevelChunk(level, chunkX, chunkZ) : null;
    }
}
