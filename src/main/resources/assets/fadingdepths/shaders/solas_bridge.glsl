#include "/lib/fadingDepths.glsl"

#ifndef FD_SOLAS_BRIDGE_INCLUDED
#define FD_SOLAS_BRIDGE_INCLUDED

// Natural (sun and sky) light multiplier with colour absorption.
vec3 fdSolasNatural() {
    return FadingDepthsLight() * FadingDepthsSunlightTint();
}

// Visibility of sky features (aurora, sun flare) from below the surface.
float fdSolasSkyVisibility(float viewUpDot) {
    if (!FadingDepthsSpatialWaterActive()) return 1.0;
    return FadingDepthsLight() * FadingDepthsSurfaceSky(viewUpDot);
}

// Night Vision boost: the pack's value near the surface, the configured relief (which also
// covers Conduit Power) as the water darkens.
float fdSolasVision(float nightVision) {
    if (!FadingDepthsSpatialWaterActive()) return nightVision;
    float fdRange = max(1.0 - clamp(fdMinimumSunlight, 0.0, 1.0), 0.001);
    float fdDark = clamp((1.0 - FadingDepthsLight()) / fdRange, 0.0, 1.0);
    return mix(nightVision, FadingDepthsVisionRelief(), fdDark);
}

#endif
