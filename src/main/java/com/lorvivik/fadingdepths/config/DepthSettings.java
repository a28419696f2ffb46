/*
 * Defines the mod's NeoForge config specification: depth fading, sunlight colour filtering, fog
 * and shader compatibility, grouped into the depth, sunlightColor, fog and shaderCompatibility
 * tables. Each public field is a handle into the built spec, and callers read it with get(), as
 * the surface sampler does through DepthConfig.active(). The constructor's server flag only
 * decides whether the top-level serverControlsSettings entry exists. In an instance built with
 * server false, SERVER_CONTROLS is null, so readers must check it first. The spec field holds the
 * result of build() once every pushed table has been popped.
 */
package com.lorvivik.fadingdepths.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Immutable view over one validated TOML specification. */
public final class DepthSettings {
    /**
     * Assigned last in the constructor, after all entries and tables are defined.
     */
    public final ModConfigSpec spec;
    /**
     * Null unless the constructor received server = true.
     */
    public final ModConfigSpec.BooleanValue SERVER_CONTROLS;
    public final ModConfigSpec.BooleanValue ENABLED;
    /**
     * START_DEPTH and DARK_DEPTH are range-checked separately, so nothing here enforces darkDepth
     * above startDepth; the sampler compares against max(startDepth + 1, darkDepth) instead.
     */
    public final ModConfigSpec.DoubleValue START_DEPTH;
    public final ModConfigSpec.DoubleValue DARK_DEPTH;
    public final ModConfigSpec.DoubleValue CURVE;
    public final ModConfigSpec.DoubleValue MINIMUM_LIGHT;
    public final ModConfigSpec.DoubleValue TRANSITION_SECONDS;
    public final ModConfigSpec.DoubleValue NIGHT_VISION_RELIEF;
    public final ModConfigSpec.BooleanValue CONDUIT_RELIEF;
    /**
     * Passed unchanged to SurfaceSearch as the upward scan limit, within 16 to 4096.
     */
    public final ModConfigSpec.IntValue SCAN_LIMIT;
    public final ModConfigSpec.BooleanValue DARKEN_COVERED_WATER;
    public final ModConfigSpec.BooleanValue STABLE_SURFACE;
    /**
     * A value of 0 turns off both the detour in find and the sampler's findOpening refinement,
     * since that pass requires radius > 0.
     */
    public final ModConfigSpec.IntValue SURFACE_RADIUS;
    public final ModConfigSpec.BooleanValue COLOR_ABSORPTION;
    public final ModConfigSpec.DoubleValue COLOR_STRENGTH;
    /**
     * The wildcard list type matches what defineListAllowEmpty returns for string elements.
     */
    public final ModConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_DIMENSIONS;
    public final ModConfigSpec.BooleanValue DARKEN_FOG;
    public final ModConfigSpec.DoubleValue MINIMUM_FOG_LIGHT;
    public final ModConfigSpec.DoubleValue DEEP_FOG_DENSITY;
    public final ModConfigSpec.BooleanValue HORIZON_BLEND;
    public final ModConfigSpec.DoubleValue HORIZON_START;
    public final ModConfigSpec.DoubleValue HORIZON_END;

    public DepthSettings(boolean server) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // The ternary leaves the entry out of client specs entirely rather than defining it with a
        // different default.
        SERVER_CONTROLS = server ? builder
                .comment("Apply these settings to clients that have Fading Depths installed.",
                        "Clients without the mod can still join. Singleplayer keeps local settings.")
                .define("serverControlsSettings", true) : null;
        // Defined before any push, so it sits at the top level of the TOML file beside
        // serverControlsSettings.
        ENABLED = builder.comment("Enable Fading Depths. Changes apply without restarting.").define("enabled", true);

        // Entries until the matching pop are nested under the depth table, so startDepth is stored
        // as depth.startDepth.
        builder.push("depth");
        START_DEPTH = builder.comment("Blocks below the LOCAL water surface before sunlight begins fading.")
                .defineInRange("startDepth", 10.0, 0.0, 4096.0);
        DARK_DEPTH = builder.comment("Depth where sunlight reaches minimumBrightness. Must exceed startDepth.")
                .defineInRange("darkDepth", 30.0, 1.0, 4096.0);
        CURVE = builder.comment("Fade curve. 1 = balanced; higher values keep middle depths brighter.")
                .defineInRange("curve", 1.0, 0.1, 8.0);
        MINIMUM_LIGHT = builder.comment("Remaining sunlight at darkDepth. 0 = none; 1 = no reduction.",
                "Block light and emissive materials are preserved.").defineInRange("minimumBrightness", 0.0, 0.0, 1.0);
        TRANSITION_SECONDS = builder.comment("Smoothing time in seconds. 0 = immediate.")
                .defineInRange("transitionSeconds", 0.65, 0.0, 10.0);
        NIGHT_VISION_RELIEF = builder.comment("How much Night Vision improves visibility: 0 = none, 1 = full.",
                "The shader patch preserves ambient visibility without restoring direct sunlight.")
                .defineInRange("nightVisionRelief", 1.0, 0.0, 1.0);
        CONDUIT_RELIEF = builder.comment("Give Conduit Power the same relief as Night Vision.")
                .define("conduitRelief", true);
        // Values outside 16 to 4096 fail validation rather than being used as given.
        SCAN_LIMIT = builder.comment("Maximum blocks to search upward. No chunks are generated or force-loaded.",
                "Water continuing above this limit is treated as deep water.")
                .defineInRange("surfaceScanLimit", 1024, 16, 4096);
        DARKEN_COVERED_WATER = builder.comment("Use local skylight to shade underwater caves and enclosed air pockets.",
                        "Turning this off preserves the normal water-depth fade beneath shelves.")
                .define("darkenCoveredWater", true);
        STABLE_SURFACE = builder.comment("Look around small overhangs through connected loaded water.",
                "Surface changes use the normal transition time.").define("stableSurfaceSampling", true);
        // The range caps the horizontal detour at 4 blocks; the sampler passes it straight into
        // both searches.
        SURFACE_RADIUS = builder.comment("Maximum horizontal water-path length for a covered-column detour.",
                        "Searches share a hard budget of 4096 sampled positions and never load chunks.")
                .defineInRange("surfaceSearchRadius", 3, 0, 4);
        // An empty list is accepted; the supplier gives the value for a newly added element and
        // the predicate rejects any entry that is not a String. By default the nether and the end
        // are excluded.
        EXCLUDED_DIMENSIONS = builder.comment("Dimension IDs where depth effects are disabled.",
                        "Dimensions without skylight are also left alone.")
                .defineListAllowEmpty("excludedDimensions", List.of("minecraft:the_nether", "minecraft:the_end"),
                        () -> "minecraft:overworld", value -> value instanceof String);
        builder.pop();

        // Colour settings are stored under the sunlightColor table, separate from the depth curve.
        builder.push("sunlightColor");
        COLOR_ABSORPTION = builder.comment("Filter warm colors out of natural underwater light.",
                        "Optional and disabled by default. Lamps and emission retain their colors.")
                .define("sunlightColorAbsorption", false);
        // Allows up to 2, twice the standard effect, while 0 leaves colours neutral.
        COLOR_STRENGTH = builder.comment("Color-filter strength. Zero is neutral; 1 is the standard effect.")
                .defineInRange("colorAbsorptionStrength", 1.0, 0.0, 2.0);
        builder.pop();

        // Fog keys are stored under the fog table, e.g. fog.darkenFog.
        builder.push("fog");
        DARKEN_FOG = builder.comment("Fade underwater fog toward darkness along with the sunlight.")
                .define("darkenFog", true);
        MINIMUM_FOG_LIGHT = builder.comment("Remaining fog brightness at darkDepth.")
                .defineInRange("minimumFogBrightness", 0.01, 0.0, 1.0);
        // The lower bound of 1 means this setting can only shorten visibility, never extend it.
        DEEP_FOG_DENSITY = builder.comment("Fog density multiplier at darkDepth. 1 preserves normal visibility.",
                        "Higher values shorten visibility independently of darkness.")
                .defineInRange("deepFogDensity", 1.0, 1.0, 8.0);
        builder.pop();

        // Horizon keys are stored under the shaderCompatibility table.
        builder.push("shaderCompatibility");
        HORIZON_BLEND = builder.comment("Blend distant underwater geometry into matching fog.",
                        "Requires a Complementary pack generated by /fadingdepths patch.",
                        "This conceals the render-distance seam; it does not extend terrain.")
                .define("underwaterHorizonBlend", true);
        HORIZON_START = builder.comment("Start blending at this fraction of the normal render distance.")
                .defineInRange("horizonBlendStart", 0.55, 0.05, 0.95);
        // The two ranges overlap, so the spec accepts an end at or below the start, e.g. start 0.9
        // with end 0.5.
        HORIZON_END = builder.comment("Finish blending before this fraction of the render distance.",
                        "Values at or below horizonBlendStart are safely corrected at runtime.")
                .defineInRange("horizonBlendEnd", 0.85, 0.1, 1.0);
        builder.pop();
        // Building freezes the entry set; every handle above reads from this spec once it is
        // registered and loaded.
        spec = builder.build();
    }
}
