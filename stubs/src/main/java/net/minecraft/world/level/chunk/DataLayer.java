/* Stand-in for Minecraft's DataLayer (not the game's code): one light level per block of a section. */
package net.minecraft.world.level.chunk;

public final class DataLayer {
    private final byte[] values = new byte[4096];

    public int get(int x, int y, int z) {
        return values[y << 8 | z << 4 | x];
    }

    public void set(int x, int y, int z, int value) {
        values[y << 8 | z << 4 | x] = (byte) value;
    }
}
