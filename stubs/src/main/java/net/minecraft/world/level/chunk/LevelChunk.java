/* Stand-in for Minecraft's LevelChunk (not the game's code): a loaded 16x16 column of the level. */
package net.minecraft.world.level.chunk;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.lighting.ChunkSkyLightSources;

public final class LevelChunk {
    private final ChunkSkyLightSources skyLightSources;

    public LevelChunk(ClientLevel level, int chunkX, int chunkZ) {
        this.skyLightSources = new ChunkSkyLightSources(level, chunkX, chunkZ);
    }

    public ChunkSkyLightSources getSkyLightSources() {
        return skyLightSources;
    }
}
