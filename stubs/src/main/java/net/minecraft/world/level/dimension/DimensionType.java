/* Stand-in for Minecraft's DimensionType (not the game's code): only whether it has sky light. */
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
}
