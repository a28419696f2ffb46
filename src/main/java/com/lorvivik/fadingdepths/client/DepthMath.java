/*
 * Stateless numeric helpers for depth effects: a smoothstep darkness curve, a sky-light-based
 * daylight estimate for covered water, frame-rate-independent easing, exponential colour
 * absorption, sky reveal near the surface, and per-pixel light-texture attenuation. `DepthState`
 * and the render hooks call them each frame.
 */
package com.lorvivik.fadingdepths.client;

public final class DepthMath {
    private DepthMath() {}

    /**
     * Smoothstep from `start` to `end`, then raised to `curve`. `end` is forced to at least
     * `start` + 1, so the division cannot be by zero. Example: start 10, dark 30, depth 20 gives x
     * = 0.5, smooth = 0.5, and with curve 2 the result is 0.25.
     */
    public static double darkness(double depth, double start, double dark, double curve) {
        double end = Math.max(start + 1.0, dark);
        double x = clamp((depth - start) / (end - start));
        double smooth = x * x * (3.0 - 2.0 * x);
        return Math.pow(smooth, curve);
    }

    public static double underwaterDarkness(double depth, double start, double dark, double curve, boolean covered, int skyLight) {
        return underwaterDarkness(depth, start, dark, curve, covered ? caveDaylight(depth, skyLight, -1) : 1.0);
    }

    /**
     * `strength` scales only the remaining light. With darkness 0.25 and strength 0.5 the result
     * is 1 − 0.75·0.5 = 0.625; strength 0 gives full darkness.
     */
    public static double underwaterDarkness(double depth, double start, double dark, double curve, double strength) {
        return 1.0 - (1.0 - darkness(depth, start, dark, curve)) * clamp(strength);
    }

    public static double caveDaylight(double depth, int skyLight) {
        return caveDaylight(depth, skyLight, -1);
    }

    /**
     * `maximum` is the sky light expected if light falls one level per block of depth: depth 3.2
     * gives 15 − 4 = 11, and sky light 5 then measures about 0.45. A nearby opening can raise
     * this. At distance 1 the entrance term is 0.75, and it drops to 0 at 4 or more. It only
     * counts where `maximum` is below 8, reaching full weight at 4 or below.
     */
    public static double caveDaylight(double depth, int skyLight, int entranceDistance) {
        double maximum = Math.max(0.0, 15.0 - Math.ceil(Math.max(0.0, depth)));
        double measured = clamp(skyLight / Math.max(1.0, maximum));
        if (entranceDistance <= 0) {
            return measured;
        }
        double entrance = clamp(1.0 - entranceDistance / 4.0);
        double shadowedCave = clamp((8.0 - maximum) / 4.0);
        return Math.max(measured, entrance * shadowedCave);
    }

    /**
     * Capped at half a second, so a long stall cannot complete a smoothing step in one frame.
     */
    public static double frameSeconds(long elapsedNanoseconds) {
        return Math.min(0.5, elapsedNanoseconds / 1.0E9);
    }

    /**
     * Exponential easing with alpha = 1 − e^(−dt/T), so two frames of dt move as far as one frame
     * of 2·dt. For example, dt 0.05 and T 1 give alpha ≈ 0.049. A non-positive T snaps straight to
     * the target.
     */
    public static double approach(double value, double target, double seconds, double transitionSeconds) {
        if (transitionSeconds <= 0.0) return target;
        double alpha = 1.0 - Math.exp(-seconds / transitionSeconds);
        return value + (target - value) * alpha;
    }

    public static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Negative depth or strength is clamped to zero, so the result never exceeds 1 for a
     * non-negative coefficient.
     */
    public static double colorTransmission(double depth, double strength, double coefficient) {
        return Math.exp(-Math.max(0.0, depth) * Math.max(0.0, strength) * coefficient);
    }

    /**
     * The fade range is `startDepth` clamped to 8..24. With start 10 and depth 5, smooth is 0.5,
     * giving a reveal of 0.5 times the confidence.
     */
    public static float surfaceSkyReveal(double depth, double startDepth, double confidence) {
        double range = Math.max(8.0, Math.min(24.0, startDepth));
        double x = clamp(depth / range);
        double smooth = x * x * (3.0 - 2.0 * x);
        return (float) ((1.0 - smooth) * clamp(confidence));
    }

    public static float blendSkyChannel(float sky, float fog, float reveal) {
        return fog + (sky - fog) * (float) clamp(reveal);
    }

    public static int attenuateLightPixel(int packed, int block, int minimumLight, double transmission) {
        return attenuateLightPixel(packed, block, minimumLight, transmission, 1.0, 1.0, 1.0);
    }

    /**
     * Only the three low bytes are processed; the top byte passes through unchanged. Block light
     * above the floor is rescaled to 0..255: torch 150 with minimum 50 gives 100·255/205 = 124.
     * The current byte blends toward that value, so current 200 at transmission 0.5 gives 162. The
     * channel multiplier then scales only the part above the block-light value, and the result is
     * clamped to one byte.
     */
    public static int attenuateLightPixel(int packed, int block, int minimumLight, double transmission, double red, double green, double blue) {
        int output = packed & 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int current = packed >>> shift & 0xFF;
            int torch = block >>> shift & 0xFF;
            int minimum = minimumLight >>> shift & 0xFF;
            int torchAboveMinimum = Math.max(0, torch - minimum) * 255 / Math.max(1, 255 - minimum);
            int value = (int) Math.round(current * transmission + torchAboveMinimum * (1.0 - transmission));
            double channelMultiplier = shift == 0 ? red : shift == 8 ? green : blue;
            if (value > torchAboveMinimum) {
                value = torchAboveMinimum + (int) Math.round((value - torchAboveMinimum) * channelMultiplier);
            }
            output |= Math.max(0, Math.min(255, value)) << shift;
        }
        return output;
    }
}
