/*
 * Darkens the vanilla lightmap by depth. At the start of each lightmap update, prepareLightmap
 * reads a transmission factor and three per-channel sunlight factors from DepthState (all forced
 * to 1 while shaders are active), stores them in the fields below, and forces a rebuild when any
 * of them moved. During that rebuild, every setPixelRGBA call passes through adjustLightmapPixel,
 * which hands the pixel to DepthMath.attenuateLightPixel together with remembered sky-zero
 * colours. The pixel hook depends on the prepare hook having already run for the same update.
 */
package com.lorvivik.fadingdepths.mixin;

import com.lorvivik.fadingdepths.client.DepthMath;
import com.lorvivik.fadingdepths.client.DepthState;
import com.lorvivik.fadingdepths.client.ShaderSupport;

import net.minecraft.client.renderer.LightTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(LightTexture.class)
public abstract class LightTextureMixin {
    /**
     * Setting this to true at the head of the method makes vanilla rebuild the lightmap in this
     * same call.
     */
    @Shadow private boolean updateLightTexture;

    /**
     * Indexed by block light level 0 to 15, the first setPixelRGBA argument, and kept across
     * updates.
     */
    @Unique
    private final int[] fadingDepths$blockLightRow = new int[16];

    /**
     * The default of 1 means no attenuation, which matches the early-return threshold in the pixel
     * hook.
     */
    @Unique
    private float fadingDepths$transmission = 1.0F;

    @Unique
    private float fadingDepths$red = 1.0F;
    @Unique
    private float fadingDepths$green = 1.0F;
    @Unique
    private float fadingDepths$blue = 1.0F;

    @Inject(method = "updateLightTexture", at = @At("HEAD"))
    private void fadingDepths$prepareLightmap(float partialTick, CallbackInfo callback) {
        boolean shadersActive = ShaderSupport.shadersActive();
        DepthState state = DepthState.INSTANCE;
        // With shaders active, all four factors become 1, so the pixel hook returns early and
        // leaves vanilla pixels unchanged.
        float transmission = shadersActive ? 1.0F : state.vanillaTransmission();
        float red = shadersActive ? 1.0F : state.vanillaSunlightColor(0.02);
        float green = shadersActive ? 1.0F : state.vanillaSunlightColor(0.006);
        float blue = shadersActive ? 1.0F : state.vanillaSunlightColor(0.0015);
        // The small tolerance stops float noise from forcing rebuilds; for example, 0.5 changing
        // to 0.500005 does not trigger one.
        if (Math.abs(transmission - this.fadingDepths$transmission) > 0.00001F
            || Math.abs(red - this.fadingDepths$red) > 0.00001F
            || Math.abs(green - this.fadingDepths$green) > 0.00001F
            || Math.abs(blue - this.fadingDepths$blue) > 0.00001F) {
            this.updateLightTexture = true;
        }
        // The values are stored even without a change, so the pixel hook always sees this frame's
        // factors.
        this.fadingDepths$transmission = transmission;
        this.fadingDepths$red = red;
        this.fadingDepths$green = green;
        this.fadingDepths$blue = blue;
    }

    @ModifyArgs(
        method = "updateLightTexture",
        at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/platform/NativeImage;setPixelRGBA(III)V")
    )
    private void fadingDepths$adjustLightmapPixel(Args args) {
        // When every factor is effectively 1, pixels pass through untouched and blockLightRow is
        // not refreshed either.
        if (this.fadingDepths$transmission >= 0.99999F
            && this.fadingDepths$red >= 0.99999F
            && this.fadingDepths$green >= 0.99999F
            && this.fadingDepths$blue >= 0.99999F) {
            return;
        }
        int block = args.get(0);
        int sky = args.get(1);
        int packed = args.get(2);
        // Pixels without sky light hold the block-light-only colour for each block level.
        if (sky == 0) {
            this.fadingDepths$blockLightRow[block] = packed;
        }
        // This relies on the sky-0 pixel for this block level having been written earlier in the
        // rebuild; otherwise floor still holds a colour from a previous update, or 0 before any
        // update.
        int floor = this.fadingDepths$blockLightRow[block];
        int blockZero = this.fadingDepths$blockLightRow[0];
        packed = DepthMath.attenuateLightPixel(
            packed,
            floor,
            blockZero,
            this.fadingDepths$transmission,
            this.fadingDepths$red,
            this.fadingDepths$green,
            this.fadingDepths$blue
        );
        args.set(2, packed);
    }
}
