/*
 * Eases the surface height and a confidence value between samples. A found surface moves the
 * height toward it, or sets it directly the first time. Confidence eases toward the sky access
 * while a surface is found and toward 0 otherwise. Once no surface is found and confidence falls
 * below 0.001, everything is cleared.
 */
package com.lorvivik.fadingdepths.client;

public final class SurfaceTransition {
    private boolean hasHeight;
    private double height;
    private double confidence;

    public void update(SurfaceSearch.Surface surface, double skyAccess, double delta, double transitionSeconds) {
        if (surface.found()) {
            height = hasHeight ? DepthMath.approach(height, surface.height(), delta, transitionSeconds) : surface.height();
            hasHeight = true;
        }
        confidence = DepthMath.approach(confidence, surface.found() ? skyAccess : 0.0, delta, transitionSeconds);
        if (!surface.found() && confidence < 0.001) reset();
    }

    public double depth(double eyeHeight) {
        // With no known height, 65536 is far past any dark depth, so the darkness curve saturates
        // at 1.
        return hasHeight ? Math.max(0.0, height - eyeHeight) : 65536.0;
    }

    public float confidence() { return (float) confidence; }
    public void reset() { hasHeight = false; height = 0.0; confidence = 0.0; }
}
