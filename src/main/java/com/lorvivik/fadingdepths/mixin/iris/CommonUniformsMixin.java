/*
 * Exposes depth and fog values to Iris shader packs as float uniforms. After Iris adds its own
 * non-dynamic uniforms, the hook appends a set of "fd" uniforms, each backed by a method reference
 * on the DepthState singleton. Iris re-reads each reference every frame, so shaders see live
 * values without re-registration. Once every uniform is added, IrisBridge is told the bridge is
 * registered.
 */
package com.lorvivik.fadingdepths.mixin.iris;

import com.lorvivik.fadingdepths.client.DepthState;
import com.lorvivik.fadingdepths.compat.IrisBridge;

import net.irisshaders.iris.gl.uniform.FloatSupplier;
import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.irisshaders.iris.shaderpack.IdMap;
import net.irisshaders.iris.shaderpack.properties.PackDirectives;
import net.irisshaders.iris.uniforms.CommonUniforms;
import net.irisshaders.iris.uniforms.FrameUpdateNotifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is false because the target belongs to Iris, not to Minecraft, so Mixin does no name
 * remapping for it.
 */
@Mixin(value = CommonUniforms.class, remap = false)
public abstract class CommonUniformsMixin {
    /**
     * Injecting at TAIL adds these uniforms after Iris has registered its own.
     */
    @Inject(method = "addNonDynamicUniforms", at = @At("TAIL"))
    private static void fadingDepths$registerUniforms(
        UniformHolder uniforms,
        IdMap idMap,
        PackDirectives directives,
        FrameUpdateNotifier updateNotifier,
        CallbackInfo callback
    ) {
        // The method references below are bound to the instance read here, at registration time.
        DepthState state = DepthState.INSTANCE;
        // A constant 1.0 that a shader can test to see that the bridge uniforms exist.
        fadingDepths$addFloat(uniforms, "fdBridgeActive", () -> 1.0F);
        fadingDepths$addFloat(uniforms, "fdVisionRelief", state::visionRelief);
        fadingDepths$addFloat(uniforms, "fdTransmission", state::transmission);
        fadingDepths$addFloat(uniforms, "fdFogBrightness", state::fogBrightness);
        fadingDepths$addFloat(uniforms, "fdFogDensity", state::fogDensity);
        fadingDepths$addFloat(uniforms, "fdHorizonEnabled", state::horizonEnabled);
        fadingDepths$addFloat(uniforms, "fdHorizonStart", state::horizonStart);
        fadingDepths$addFloat(uniforms, "fdHorizonEnd", state::horizonEnd);
        fadingDepths$addFloat(uniforms, "fdDepthActive", state::shaderDepthActive);
        fadingDepths$addFloat(uniforms, "fdWaterDepth", state::shaderWaterDepth);
        fadingDepths$addFloat(uniforms, "fdStartDepth", state::shaderStartDepth);
        fadingDepths$addFloat(uniforms, "fdDarkDepth", state::shaderDarkDepth);
        fadingDepths$addFloat(uniforms, "fdDepthCurve", state::shaderDepthCurve);
        fadingDepths$addFloat(uniforms, "fdMinimumSunlight", state::shaderMinimumSunlight);
        fadingDepths$addFloat(uniforms, "fdSurfaceConfidence", state::shaderSurfaceConfidence);
        fadingDepths$addFloat(uniforms, "fdColorStrength", state::colorAbsorptionStrength);
        fadingDepths$addFloat(uniforms, "fdColorDepth", state::colorDepth);
        // This is reached only if every uniform above was added without an exception.
        IrisBridge.markUniformBridgeRegistered();
    }

    @Unique
    private static void fadingDepths$addFloat(UniformHolder uniforms, String name, FloatSupplier supplier) {
        // PER_FRAME means Iris calls the supplier once per frame to refresh the value.
        uniforms.uniform1f(UniformUpdateFrequency.PER_FRAME, name, supplier);
    }
}
