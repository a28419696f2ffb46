/* Stand-in for Minecraft's LevelLightEngine (not the game's code): sections filled from the level's light. */
package net.minecraft.world.level.lighting;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.DataLayer;

public final class LevelLightEngine {
    private final ClientLevel level;

    public LevelLightEngine(ClientLevel level) {
        this.level = level;
    }

    public LayerLightEventListener getLayerListener(LightLayer layer) {
        return section -> {
            DataLayer data = new DataLayer();
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                BlockPos pos = new BlockPos(section.x() * 16 + x, section.y() * 16 + y, section.z() * 16 + z);
                data.set(x, y, z, level.getBrightness(layer, pos));
            }
            return data;
        };
    }

    /**
     * Always true, where the game checks whether the section's light data is loaded.
     */
    public boolean lightOnInSection(SectionPos section) {
        return true;
    }
}
