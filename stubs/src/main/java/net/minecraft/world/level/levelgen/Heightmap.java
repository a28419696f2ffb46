/* Stand-in for Minecraft's Heightmap (not the game's code): only the type names. */
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        WORLD_SURFACE, MOTION_BLOCKING
    }
}
