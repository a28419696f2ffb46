/*
 * Hooks the end of Camera.setup so that, whenever the game renderer's main camera is set up,
 * DepthState is told the camera is ready, with that frame's partial tick.
 */
package com.lorvivik.fadingdepths.mixin;

import com.lorvivik.fadingdepths.client.DepthState;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
abstract class CameraMixin {
    @Inject(
        method = "setup",
        at = @At("RETURN")
    )
    private void fadingDepths$sampleCurrentCamera(BlockGetter level, Entity focusedEntity, boolean detachedCamera,
            boolean mirrorView, float partialTicks, CallbackInfo callbackInfo) {
        // Other Camera instances also run setup; this identity check keeps them from reporting, so
        // only the main camera's setup reaches DepthState.
        if ((Object) this == Minecraft.getInstance().gameRenderer.getMainCamera()) {
            DepthState.INSTANCE.cameraReady(partialTicks);
        }
    }
}
