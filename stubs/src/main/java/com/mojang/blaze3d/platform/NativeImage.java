/* Stand-in for Minecraft's NativeImage (not the game's code): ABGR pixels in memory. */
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) { pixels[y * width + x] = abgr; }
    public int getPixelRGBA(int x, int y) { return pixels[y * width + x]; }
}
