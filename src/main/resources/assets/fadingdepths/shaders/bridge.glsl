#ifndef FD_BRIDGE_INCLUDED
#define FD_BRIDGE_INCLUDED

// Fading Depths bridge, shared by every patched pack. All values come from the mod;
// when the bridge or the depth effect is inactive each function returns its neutral value.

uniform float fdBridgeActive;
uniform float fdVisionRelief;
uniform float fdTransmission;
uniform float fdFogBrightness;
uniform float fdFogDensity;
uniform float fdHorizonEnabled;
uniform float fdHorizonStart;
uniform float fdHorizonEnd;
uniform float fdDepthActive;
uniform float fdWaterDepth;
uniform float fdStartDepth;
uniform float fdDarkDepth;
uniform float fdDepthCurve;
uniform float fdMinimumSunlight;
uniform float fdSurfaceConfidence;
uniform float fdColorStrength;
uniform float fdColorDepth;

bool FadingDepthsSpatialWaterActive() {
    return fdBridgeActive > 0.5 && fdDepthActive > 0.5;
}

// DepthMath.darkness: smoothstep from start to max(start + 1, dark), raised to the curve.
float fdDarknessAtDepth(float depth) {
    float fdEnd = max(fdStartDepth + 1.0, fdDarkDepth);
    float x = clamp((depth - fdStartDepth) / (fdEnd - fdStartDepth), 0.0, 1.0);
    float s = x * x * (3.0 - 2.0 * x);
    return s > 0.0 ? pow(s, max(fdDepthCurve, 0.01)) : 0.0;
}

// Sunlight multiplier at a depth: 1 at the surface, fdMinimumSunlight when fully dark.
float fdLightAtDepth(float depth) {
    return 1.0 - fdDarknessAtDepth(depth) * (1.0 - clamp(fdMinimumSunlight, 0.0, 1.0));
}

// Warm light is absorbed first below the start depth; vision relief pulls it back to white.
vec3 fdAbsorbAtDepth(float depth) {
    float optical = max(0.0, depth - fdStartDepth) * max(0.0, fdColorStrength);
    vec3 absorbed = exp(-optical * vec3(0.02, 0.006, 0.0015));
    return mix(absorbed, vec3(1.0), clamp(fdVisionRelief, 0.0, 1.0));
}

// Sunlight reaching a point at camera-relative height y. Extra darkness that the mod applied at
// the eye beyond the plain depth curve (covered water) is carried over to the sample.
float fdShaftLightAt(float y) {
    float fdCover = max(0.0, fdLightAtDepth(fdWaterDepth) - clamp(fdTransmission, 0.0, 1.0));
    float fdSample = fdLightAtDepth(fdWaterDepth - y) - fdCover;
    return clamp(fdSample, clamp(fdMinimumSunlight, 0.0, 1.0), 1.0);
}

float FadingDepthsLight() {
    return FadingDepthsSpatialWaterActive() ? clamp(fdTransmission, 0.0, 1.0) : 1.0;
}

vec3 FadingDepthsSunlightTint() {
    return FadingDepthsSpatialWaterActive() ? fdAbsorbAtDepth(fdColorDepth) : vec3(1.0);
}

vec3 FadingDepthsSunlightTintAtDepth(float depth) {
    return FadingDepthsSpatialWaterActive() ? fdAbsorbAtDepth(depth) : vec3(1.0);
}

float FadingDepthsVisionRelief() {
    return FadingDepthsSpatialWaterActive() ? clamp(fdVisionRelief, 0.0, 1.0) : 0.0;
}

float FadingDepthsFogDensity() {
    return FadingDepthsSpatialWaterActive() ? max(fdFogDensity, 1.0) : 1.0;
}

float FadingDepthsFogLight() {
    return FadingDepthsSpatialWaterActive() ? clamp(fdFogBrightness, 0.0, 1.0) : 1.0;
}

vec3 FadingDepthsFogTint() {
    return FadingDepthsSpatialWaterActive() ? fdAbsorbAtDepth(fdColorDepth) : vec3(1.0);
}

// DepthMath.surfaceSkyReveal, limited to upward views. 0 keeps the pack's own underwater look.
float FadingDepthsSurfaceSky(float viewUpDot) {
    if (!FadingDepthsSpatialWaterActive()) return 0.0;
    float range = clamp(fdStartDepth, 8.0, 24.0);
    float x = clamp(fdWaterDepth / range, 0.0, 1.0);
    float reveal = (1.0 - x * x * (3.0 - 2.0 * x)) * clamp(fdSurfaceConfidence, 0.0, 1.0);
    return reveal * smoothstep(-0.1, 0.3, viewUpDot);
}

// Sky seen from below: darkened, tinted sky near the surface, darkened fog colour elsewhere.
vec3 FadingDepthsSkyColor(vec3 color, vec3 fogColor, float viewUpDot) {
    if (!FadingDepthsSpatialWaterActive()) return color;
    vec3 fdFog = fogColor * FadingDepthsFogLight() * FadingDepthsFogTint();
    vec3 fdSky = color * FadingDepthsLight() * FadingDepthsSunlightTint();
    return mix(fdFog, fdSky, FadingDepthsSurfaceSky(viewUpDot));
}

// Same fade as the sky, so blending the clouds over the faded sky stays consistent.
vec4 FadingDepthsCloudLayer(vec4 clouds, vec3 fogColor, float viewUpDot) {
    return vec4(FadingDepthsSkyColor(clouds.rgb, fogColor, viewUpDot), clouds.a);
}

// Light-shaft sample at a camera-relative position; waterFog (0..1) hides it as the fog darkens.
float FadingDepthsShaftVisibility(vec3 position, float waterFog) {
    if (!FadingDepthsSpatialWaterActive()) return 1.0;
    float fdHidden = clamp(waterFog, 0.0, 1.0) * (1.0 - FadingDepthsFogLight());
    return fdShaftLightAt(position.y) * (1.0 - fdHidden);
}

#endif
