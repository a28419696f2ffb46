#include "/lib/fadingDepths.glsl"

#ifndef FD_BLISS_BRIDGE_INCLUDED
#define FD_BLISS_BRIDGE_INCLUDED

// Minimum light floor: squared sunlight, lifted back by Night Vision relief.
float FadingDepthsBlissMinimum() {
    float fdSun = FadingDepthsLight();
    return mix(fdSun * fdSun, 1.0, FadingDepthsVisionRelief());
}

// Direct light of a water volumetric sample at camera-relative world height worldY.
float FadingDepthsBlissShaft(float worldY) {
    return FadingDepthsSpatialWaterActive() ? fdShaftLightAt(worldY) : 1.0;
}

// Ambient light scattered inside the water volume.
float FadingDepthsBlissAmbient() {
    return FadingDepthsBlissMinimum();
}

#endif
