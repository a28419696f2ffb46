/*
 * Stand-in for Minecraft's LightTexture (not the game's code). The 16x16 lightmap holds a colour
 * for each block light (x) and sky light (y) level: daylight for sky light plus a warm lamp colour
 * for block light, each level brightened by the game's curve f / (4 - 3f). It is rebuilt only
 * when updateLightTexture is set.
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;

public class LightTexture {
    private final NativeImage lightPixels = new NativeImage(16, 16, false);
    private boolean updateLightTexture = true;

    public void updateLightTexture(float partialTick) {
        if (!updateLightTexture) return;
        updateLightTexture = false;
        for (int sky = 0; sky < 16; sky++) {
            for (int block = 0; block < 16; block++) {
                float daylight = brightness(sky);
                float lamp = brightness(block);
                int red = channel(daylight + lamp);
                int green = channel(daylight + lamp * 0.85F);
                int blue = channel(daylight + lamp * 0.7F);
                lightPixels.setPixelRGBA(block, sky, 0xFF000000 | blue << 16 | green << 8 | red);
            }
        }
    }

    /** The lightmap as last built; the stand-in client prints some of its pixels. */
    public NativeImage pixels() {
        return lightPixels;
    }

    private static float brightness(int level) {
        float fraction = level / 15.0F;
        return fraction / (4.0F - 3.0F * fraction);
    }

    private static int channel(float value) {
        return Math.round(Math.min(1.0F, value) * 255.0F);
    }
}
