/* Stand-in for Minecraft's FogType (not the game's code). */
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
