/*
 * Holds the per-frame underwater state behind a singleton: depth below the surface, eased
 * darkness, eased colour depth and vision relief. `cameraReady` drives `update`, which resets on a
 * level change, a missing player or an unloaded config. It freezes while paused, zeroes the values
 * outside water, and otherwise calls `updateUnderwater` to sample the surface and ease toward a
 * target darkness. The public getters turn this state into fog, light-texture and shader inputs,
 * and most return neutral constants when the camera is not underwater.
 */
package com.lorvivik.fadingdepths.client;

import com.lorvivik.fadingdepths.config.DepthConfig;
import com.lorvivik.fadingdepths.config.DepthSettings;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.material.FogType;

public final class DepthState {
    public static final DepthState INSTANCE = new DepthState();
    private final WaterSurfaceSampler surfaceSampler = new WaterSurfaceSampler();
    private ClientLevel lastLevel;
    /**
     * Zero means no previous frame; the first update then assumes 1/20 s.
     */
    private long previousFrameNanoseconds;
    private boolean underwater;
    private final SurfaceTransition surfaceTransition = new SurfaceTransition();
    private double vanillaSurfaceDepth;
    private double colorDepth;
    private double depth;
    private double darkness;
    private float visionRelief;

    private DepthState() {}

    /**
     * Acts once per world exit, because it clears `lastLevel`; later frames with no level skip it.
     */
    public void clearIfWorldClosed() {
        if (lastLevel != null && Minecraft.getInstance().level == null) {
            reset();
            lastLevel = null;
            previousFrameNanoseconds = 0L;
            DepthConfig.setRemoteSession(false);
        }
    }

    /**
     * Rebuilds the light texture on the frame the camera enters or leaves water, unless shaders
     * are active.
     */
    public void cameraReady(float partialTick) {
        boolean wasUnderwater = underwater;
        update();
        if (underwater != wasUnderwater && !ShaderSupport.shadersActive()) {
            Minecraft.getInstance().gameRenderer.lightTexture().updateLightTexture(partialTick);
        }
    }

    private void update() {
        Minecraft minecraft = Minecraft.getInstance();
        long now = System.nanoTime();
        double delta = previousFrameNanoseconds == 0L ? 1.0 / 20.0 : DepthMath.frameSeconds(now - previousFrameNanoseconds);
        previousFrameNanoseconds = now;
        // Recomputed every frame: true only while connected to a level that is not hosted locally.
        DepthConfig.setRemoteSession(minecraft.level != null && !minecraft.isLocalServer());
        // A different level, including null, discards all eased state from the previous one.
        if (minecraft.level != lastLevel) {
            reset();
            lastLevel = minecraft.level;
        }
        if (minecraft.level == null || minecraft.player == null || !DepthConfig.CLIENT.spec.isLoaded()) {
            reset();
            return;
        }
        // Returns before touching depth values, so they freeze. The timestamp was already
        // advanced, so the first frame after unpausing sees a normal delta.
        if (minecraft.isPaused()) return;
        Camera camera = minecraft.gameRenderer.getMainCamera();
        boolean wasUnderwater = underwater;
        underwater = camera.isInitialized() && camera.getFluidInCamera() == FogType.WATER;
        // Darkness drops to zero at once on leaving water, with no easing out. The sampler is
        // reset only on the frame water is left.
        if (!underwater || !isEnabledIn(minecraft.level)) {
            if (wasUnderwater) surfaceSampler.reset();
            darkness = 0.0;
            depth = 0.0;
            underwater = false;
            surfaceTransition.reset();
            colorDepth = 0.0;
            return;
        }
        updateUnderwater(minecraft.level, camera, now, delta, wasUnderwater);
    }

    /**
     * `hadMeasurement` is whether the previous frame was underwater. On the first underwater frame
     * the transition is 0, so darkness and colour depth snap to their targets.
     */
    private void updateUnderwater(ClientLevel level, Camera camera, long now, double delta, boolean hadMeasurement) {
        SurfaceSearch.Surface surface = surfaceSampler.sample(level, camera.getPosition(), now);
        DepthSettings settings = DepthConfig.active();
        double transition = hadMeasurement ? settings.TRANSITION_SECONDS.get() : 0.0;
        double eyeHeight = camera.getPosition().y;
        double measured = Math.max(0.0, surfaceSampler.referenceHeight() - eyeHeight);
        // Sheltered water gets a daylight estimate from eye sky light and the nearest opening;
        // open water counts as fully lit.
        double skyAccess = surface.sheltered() ? DepthMath.caveDaylight(measured, surfaceSampler.eyeSky(), surfaceSampler.openingDistance()) : 1.0;
        // With `STABLE_SURFACE` off, the surface height and confidence follow each sample
        // instantly.
        surfaceTransition.update(surface, skyAccess, delta, settings.STABLE_SURFACE.get() ? transition : 0.0);
        // A found surface uses the eased surface height. Sheltered water without an opening uses
        // the raw distance to the sampler's reference height.
        if (surface.found()) {
            depth = surfaceTransition.depth(eyeHeight);
        } else if (surface.sheltered()) {
            depth = measured;
        } else {
            // No surface in reach: treat the camera as fully deep.
            depth = Math.max(settings.DARK_DEPTH.get(), settings.START_DEPTH.get() + 1.0);
        }
        vanillaSurfaceDepth = depth;
        boolean covered = surface.sheltered() && settings.DARKEN_COVERED_WATER.get();
        // Covered water scales darkness by sky access. For example, skyAccess 0.5 with depth
        // darkness 0.25 gives a target of 0.625; otherwise strength 1 leaves plain depth darkness.
        double target = DepthMath.underwaterDarkness(depth, settings.START_DEPTH.get(), settings.DARK_DEPTH.get(), settings.CURVE.get(), covered ? skyAccess : 1.0);
        // Equals the configured relief while night vision, or conduit power if enabled, is active,
        // and 0 otherwise.
        visionRelief = (float)(1.0 - visionMultiplier(camera));
        darkness = DepthMath.approach(darkness, target, delta, transition);
        colorDepth = DepthMath.approach(colorDepth, depth, delta, transition);
    }

    /**
     * The dimension id is compared as its `namespace:path` string. Dimensions without sky light
     * are always skipped.
     */
    private boolean isEnabledIn(ClientLevel level) {
        String dimension = level.dimension().location().toString();
        return DepthConfig.active().ENABLED.get()
                && level.dimensionType().hasSkyLight()
                && !DepthConfig.active().EXCLUDED_DIMENSIONS.get().contains(dimension);
    }

    /**
     * A camera entity that is not living gets no relief.
     */
    private double visionMultiplier(Camera camera) {
        if (!(camera.getEntity() instanceof LivingEntity entity)) {
            return 1.0;
        }
        boolean vanillaNightVision = entity.hasEffect(MobEffects.NIGHT_VISION);
        boolean conduit = DepthConfig.active().CONDUIT_RELIEF.get()
                && entity.hasEffect(MobEffects.CONDUIT_POWER);
        return !vanillaNightVision && !conduit ? 1.0
                : 1.0 - DepthConfig.active().NIGHT_VISION_RELIEF.get();
    }

    /**
     * Maps darkness 0..1 onto 1..`MINIMUM_LIGHT`: with a minimum of 0.1, full darkness gives 0.1.
     */
    public float transmission() {
        if (!underwater) return 1.0F;
        return (float) (1.0 - darkness * (1.0 - DepthConfig.active().MINIMUM_LIGHT.get()));
    }

    public float visionRelief() {
        return underwater ? visionRelief : 0.0F;
    }

    /**
     * Relief lifts transmission toward 1: transmission 0.4 with relief 0.5 gives 0.7.
     */
    public float vanillaTransmission() {
        float finalTransmission = transmission();
        return finalTransmission + (1.0F - finalTransmission) * visionRelief();
    }

    public float fogBrightness() {
        if (!underwater || !DepthConfig.active().DARKEN_FOG.get()) return 1.0F;
        double visibleDarkness = darkness * (1.0 - visionRelief());
        return (float) (1.0 - visibleDarkness * (1.0 - DepthConfig.active().MINIMUM_FOG_LIGHT.get()));
    }

    /**
     * Rises from 1 to `DEEP_FOG_DENSITY` as visible darkness grows: density 4 at visible darkness
     * 0.5 gives 2.5.
     */
    public float fogDensity() {
        if (!underwater) return 1.0F;
        double visibleDarkness = darkness * (1.0 - visionRelief());
        return (float) (1.0 + visibleDarkness * (DepthConfig.active().DEEP_FOG_DENSITY.get() - 1.0));
    }

    public float horizonEnabled() {
        return underwater && DepthConfig.active().HORIZON_BLEND.get() ? 1.0F : 0.0F;
    }

    public float horizonStart() {
        // Uses fixed fractions of the render distance when the config is not loaded.
        if (!DepthConfig.CLIENT.spec.isLoaded()) return renderDistance() * 0.55F;
        return renderDistance() * DepthConfig.active().HORIZON_START.get().floatValue();
    }

    public float horizonEnd() {
        float start = horizonStart();
        if (!DepthConfig.CLIENT.spec.isLoaded()) return renderDistance() * 0.85F;
        // The end is kept at least one block beyond the start.
        return Math.max(start + 1.0F, renderDistance() * DepthConfig.active().HORIZON_END.get().floatValue());
    }

    /**
     * Effective render distance in blocks, at least 16.
     */
    private float renderDistance() {
        return Math.max(16.0F, Minecraft.getInstance().options.getEffectiveRenderDistance() * 16.0F);
    }

    public double depth() {
        return depth;
    }

    public float shaderDepthActive() {
        return underwater ? 1.0F : 0.0F;
    }

    public float shaderWaterDepth() {
        return underwater ? (float) vanillaSurfaceDepth : 0.0F;
    }

    public float shaderSurfaceConfidence() {
        return underwater ? surfaceTransition.confidence() : 0.0F;
    }

    public float vanillaSkyReveal() {
        if (!underwater) {
            return 1.0F;
        }
        return DepthMath.surfaceSkyReveal(vanillaSurfaceDepth, shaderStartDepth(), surfaceTransition.confidence());
    }

    public float colorAbsorptionStrength() {
        return underwater && DepthConfig.active().COLOR_ABSORPTION.get()
                ? DepthConfig.active().COLOR_STRENGTH.get().floatValue() : 0.0F;
    }

    public float colorDepth() {
        return underwater ? (float) colorDepth : 0.0F;
    }

    /**
     * Only water below the start depth absorbs colour. For example, colour depth 30, start 10,
     * strength 1 and coefficient 0.05 give e^−1 ≈ 0.37, which relief then pulls back toward 1.
     */
    public float vanillaSunlightColor(double extinctionCoefficient) {
        double optical = Math.max(0.0, colorDepth() - shaderStartDepth());
        double absorbed = DepthMath.colorTransmission(optical, colorAbsorptionStrength(), extinctionCoefficient);
        return (float)(absorbed + (1.0 - absorbed) * visionRelief());
    }

    /**
     * These shader getters return fixed defaults outside water.
     */
    public float shaderStartDepth() {
        return underwater ? DepthConfig.active().START_DEPTH.get().floatValue() : 10.0F;
    }

    public float shaderDarkDepth() {
        return underwater ? DepthConfig.active().DARK_DEPTH.get().floatValue() : 30.0F;
    }

    public float shaderDepthCurve() {
        return underwater ? DepthConfig.active().CURVE.get().floatValue() : 1.0F;
    }

    public float shaderMinimumSunlight() {
        return underwater ? DepthConfig.active().MINIMUM_LIGHT.get().floatValue() : 0.0F;
    }

    /**
     * Leaves `lastLevel` and the frame timestamp alone; callers handle those.
     */
    private void reset() {
        underwater = false;
        surfaceTransition.reset();
        vanillaSurfaceDepth = 0.0;
        colorDepth = 0.0;
        depth = 0.0;
        darkness = 0.0;
        visionRelief = 0.0F;
        surfaceSampler.reset();
    }
}
