/* Stand-in for Minecraft's SectionPos (not the game's code): a 16x16x16 section's coordinates. */
package net.minecraft.core;

public record SectionPos(int x, int y, int z) {
    public static SectionPos of(BlockPos pos) {
        return new SectionPos(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
    }

    public static int sectionRelative(int coordinate) {
        return coordinate & 15;
    }
}
