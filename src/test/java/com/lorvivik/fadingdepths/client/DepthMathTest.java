package com.lorvivik.fadingdepths.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DepthMathTest {
    @Test
    void darknessFollowsTheSmoothCurveBetweenStartAndDarkDepth() {
        assertEquals(0.0, DepthMath.darkness(5.0, 10.0, 30.0, 1.0));
        assertEquals(0.25, DepthMath.darkness(20.0, 10.0, 30.0, 2.0), 1e-9);
        assertEquals(1.0, DepthMath.darkness(40.0, 10.0, 30.0, 1.0));
        // A dark depth at or above the start is pushed one block past it.
        assertEquals(1.0, DepthMath.darkness(11.0, 10.0, 5.0, 1.0));
        assertEquals(0.625, DepthMath.underwaterDarkness(20.0, 10.0, 30.0, 2.0, 0.5), 1e-9);
    }

    @Test
    void easingIsFrameRateIndependentAndSnapsWithoutATransition() {
        double twoSteps = DepthMath.approach(DepthMath.approach(0.0, 1.0, 0.05, 1.0), 1.0, 0.05, 1.0);
        assertEquals(DepthMath.approach(0.0, 1.0, 0.1, 1.0), twoSteps, 1e-12);
        assertEquals(0.8, DepthMath.approach(0.2, 0.8, 0.01, 0.0));
        assertEquals(0.5, DepthMath.frameSeconds(5_000_000_000L));
    }

    @Test
    void coveredWaterDaylightUsesSkyLightAndNearbyOpenings() {
        assertEquals(5.0 / 11.0, DepthMath.caveDaylight(3.2, 5, -1), 1e-9);
        assertEquals(0.75, DepthMath.caveDaylight(20.0, 0, 1), 1e-9);
        assertEquals(0.0, DepthMath.caveDaylight(20.0, 0, 4), 1e-9);
    }

    @Test
    void lightPixelsLoseSkyLightButKeepBlockLight() {
        int lamp = 0xFF6080A0;
        // A block-light-only pixel is its own floor and stays as it is.
        assertEquals(lamp, DepthMath.attenuateLightPixel(lamp, lamp, 0xFF000000, 0.0));
        // Full darkness leaves a sky-lit pixel at the block light floor of its column.
        assertEquals(lamp, DepthMath.attenuateLightPixel(0xFFFFFFFF, lamp, 0xFF000000, 0.0));
        assertEquals(0x80646464, DepthMath.attenuateLightPixel(0x80C8C8C8, 0, 0, 0.5));
        // Colour multipliers scale only the part above the block light.
        assertEquals(0xFF00FF80, DepthMath.attenuateLightPixel(0xFF00FFFF, 0, 0, 1.0, 0.5, 1.0, 1.0));
    }
}
