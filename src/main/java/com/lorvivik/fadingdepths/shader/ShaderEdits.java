/*
 * Patches shader source text so that each supported shader stage calls the functions from the
 * included fading-depths library. Every public method takes one stage's source, checks it through
 * normalize, adds the library include and then edits it at fixed anchor strings. Two helpers make
 * the edits: editLines matches lines by their trimmed start, and replaceOnce swaps an exact
 * substring. Both throw an IOException unless the anchor occurs exactly the expected number of
 * times. Because of that check, a source with an unexpected layout is rejected as a whole rather
 * than returned half-edited.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ShaderEdits {
    /**
     * Include directive for the library that defines the FadingDepths* calls inserted below.
     * normalize also looks for its path to detect a source that was already patched.
     */
    private static final String INCLUDE =
            "#include \"/lib/fadingDepths.glsl\"";

    private ShaderEdits() {
    }

    /**
     * Edits the lighting stage by inserting attenuation of sunlight, highlights and minimum
     * ambient light just before the finalDiffuse declaration.
     */
    public static String lighting(String source) throws IOException {
        // normalize has to see the raw source before the include is prepended, otherwise its own
        // include would trip the already-patched check.
        source = INCLUDE + "\n\n" + normalize(source);
        // Text block lines keep the indentation beyond the closing delimiter's column, so each
        // inserted line carries four spaces. editLines strips the trailing blank line.
        String replacement = """
                    // Fading Depths: attenuate sunlight and minimum ambient light.
                    // Block lighting, held lamps, and material emission stay intact.
                    float fdLight = FadingDepthsLight();
                    sceneLighting *= fdLight * FadingDepthsSunlightTint();
                    float fdAmbient = mix(fdLight * fdLight, 1.0, FadingDepthsVisionRelief());
                    minLighting *= fdAmbient;
                    lightHighlight *= fdLight * FadingDepthsSunlightTint();

                """;
        return editLine(
                source,
                "vec3 finalDiffuse =",
                replacement,
                false
        );
    }

    /**
     * Edits the water fog stage: it scales fog distance and colour, then replaces the single-line
     * underwater fog call with a block that also fades toward the horizon.
     */
    public static String fog(String source) throws IOException {
        source = INCLUDE + "\n\n" + normalize(source);

        // Multiplying the view position by the density factor scales the distance that GetWaterFog
        // receives.
        source = replaceOnce(
                source,
                "GetWaterFog(lViewPos)",
                "GetWaterFog(lViewPos * FadingDepthsFogDensity())"
        );
        source = replaceOnce(
                source,
                "vec4(waterFogColor, 0)",
                "vec4(waterFogColor * FadingDepthsFogLight() * FadingDepthsFogTint(), 0)"
        );

        // smoothstep gives 0 at fdHorizonStart and 1 at fdHorizonEnd, so for example with a start
        // of 100 and an end of 200, a pixel at distance 150 is mixed halfway into the fog colour.
        String replacement = """
                    if (isEyeInWater == 1) {
                        DoWaterFog(color, lViewPos);

                        // Fade before the loaded water surface ends. The same
                        // fog color is used for background pixels in composite1.
                        if (fdHorizonEnabled > 0.5 && fdHorizonEnd > fdHorizonStart) {
                            float fdDistance = length(playerPos.xz);
                            float fdEdge = smoothstep(fdHorizonStart, fdHorizonEnd, fdDistance);

                            color = mix(color, vec4(waterFogColor * FadingDepthsFogLight() * FadingDepthsFogTint(), 0.0), fdEdge);
                        }
                    }
                """;

        // replace is true here, so the original one-line if is dropped and only the block remains.
        return editLine(
                source,
                "if (isEyeInWater == 1) DoWaterFog(color, lViewPos);",
                replacement,
                true
        );
    }

    /**
     * Edits the underwater composite stage. The include is not prepended; it is placed just before
     * the existing water-fog include, which therefore must appear exactly once.
     */
    public static String composite(String source) throws IOException {
        source = normalize(source);

        source = replaceOnce(
                source,
                "#include \"/lib/atmospherics/fog/waterFog.glsl\"",
                INCLUDE + "\n"
                        + "#include \"/lib/atmospherics/fog/waterFog.glsl\""
        );

        // fdSkyReveal is declared in this block and read by the final edit below, so the anchor
        // line must come before the underwaterMult line in the shader.
        String replacement = """
                    // The sky was faded before transparents in deferred1. Do not
                    // replace it again based on the presence of a water polygon.
                    float fdSkyReveal = FadingDepthsSurfaceSky(dot(nViewPos, upVec));

                    if (!FadingDepthsSpatialWaterActive() && z0 == 1.0) {
                        color.rgb = waterFogColor;
                    }
                """;

        source = editLine(
                source,
                "if (z0 == 1.0) color.rgb = waterFogColor;",
                replacement,
                true
        );

        // With fdSkyReveal at 0 the original multiplier of underwaterMult * 0.85 is kept, and at 1
        // it becomes vec3(1.0), leaving the colour unchanged.
        return replaceOnce(
                source,
                "color.rgb *= underwaterMult * 0.85;",
                "color.rgb *= mix(underwaterMult * 0.85, vec3(1.0), fdSkyReveal);"
        );
    }

    /**
     * Edits the deferred sky stage: it flags pixels where skyFade is set, fades that sky
     * background, and then fades the cloud layer before it is mixed into colour.
     */
    public static String deferred(String source) throws IOException {
        source = normalize(source);

        source = replaceOnce(
                source,
                "#include \"/lib/atmospherics/fog/mainFog.glsl\"",
                INCLUDE + "\n"
                        + "#include \"/lib/atmospherics/fog/mainFog.glsl\""
        );

        // Inserts the flag declaration above the depth fetch, so that it exists before the skyFade
        // assignment sets it and before the inserted sky block reads it.
        source = editLine(
                source,
                "float z0 = texelFetch(depthtex0, texelCoord, 0).r;",
                "    bool fdSkyBackground = false;",
                false
        );

        // The original assignment is kept and the flag is set right after it, which requires
        // exactly one skyFade = 1.0; in the source.
        source = replaceOnce(
                source,
                "skyFade = 1.0;",
                """
                skyFade = 1.0;
                            fdSkyBackground = true;"""
        );

        String skyReplacement = """
                    // Fade the clear background first. Clouds receive the same
                    // fade below, including when they cover distant terrain.
                    if (isEyeInWater == 1 && fdSkyBackground) {
                        color.rgb = FadingDepthsSkyColor(color.rgb, waterFogColor, dot(normalize(viewPos.xyz), upVec));
                    }

                """;

        // Inserted before the cloudLinearDepth declaration, so the background is faded before the
        // cloud code runs.
        source = editLine(
                source,
                "float cloudLinearDepth = 1.0;",
                skyReplacement,
                false
        );

        String replacement = """
                    // Also feed the faded clouds into the pack's reflection
                    // buffer. Do not fade the already-composited sky again.
                    if (isEyeInWater == 1) {
                        clouds = FadingDepthsCloudLayer(clouds, waterFogColor, dot(normalize(viewPos.xyz), upVec));
                    }

                """;

        // Inserted before the cloud mix, so the faded clouds are what gets composited into colour.
        return editLine(
                source,
                "color = mix(color, vec4(clouds.rgb, 0.0), clouds.a);",
                replacement,
                false
        );
    }

    /**
     * Edits the reflection stage by inserting the same sky fade before each of three different
     * skyReflection lines. Each of those lines must occur exactly once, so a source lacking any
     * one of them is rejected.
     */
    public static String reflectionBackground(String source) throws IOException {
        source = INCLUDE + "\n\n" + normalize(source);
        String replacement = """
                    // Atmospheric fallback reflections have their own sky and
                    // cloud rendering. Use the eye-to-water direction for their
                    // fade, before the local material color is mixed in.
                    if (isEyeInWater == 1) {
                        skyReflection = FadingDepthsSkyColor(skyReflection, waterFogColor, dot(nViewPos, upVec));
                    }

                """;
        source = editLine(
                source,
                "skyReflection *= skyLightFactor;",
                replacement,
                false
        );
        source = editLine(
                source,
                "skyReflection = mix(color * 0.5, skyReflection, skyLightFactor);",
                replacement,
                false
        );
        return editLine(
                source,
                "skyReflection = mix(color, skyReflection, skyLightFactor * 0.5);",
                replacement,
                false
        );
    }

    /**
     * Edits the volumetric light stage: it stops the default underwater branch while spatial water
     * is active and scales each light sample by shaft visibility and depth tint.
     */
    public static String volumetricLight(String source) throws IOException {
        // The water-fog include is prepended as well, because the inserted code calls GetWaterFog.
        source = INCLUDE + "\n"
                + "#include \"/lib/atmospherics/fog/waterFog.glsl\"\n\n"
                + normalize(source);

        source = replaceOnce(
                source,
                "isEyeInWater == 1 && translucentMult == vec3(1.0)",
                "isEyeInWater == 1 && translucentMult == vec3(1.0) && "
                        + "!FadingDepthsSpatialWaterActive()"
        );

        String replacement = """
                        #ifdef OVERWORLD
                            // scenePos is camera-relative, before shadow projection.
                            float fdWaterFog = GetWaterFog(length(scenePos) * FadingDepthsFogDensity());
                            stepResult.rgb *= FadingDepthsShaftVisibility(scenePos, fdWaterFog);
                            stepResult.rgb *= FadingDepthsSunlightTintAtDepth(max(fdColorDepth, fdWaterDepth - scenePos.y));
                        #endif

                """;

        // The layout is chosen by content: sources with a stepResult accumulation get the scenePos
        // variant, and all others get the playerPos variant below.
        if (source.contains("volumetricLight += stepResult;")) {
            return editLine(
                    source,
                    "volumetricLight += stepResult;",
                    replacement,
                    false
            );
        }

        replacement = """
                        float fdWaterFog = GetWaterFog(length(playerPos) * FadingDepthsFogDensity());
                        vlSample *= FadingDepthsShaftVisibility(playerPos, fdWaterFog);
                        vlSample *= FadingDepthsSunlightTintAtDepth(max(fdColorDepth, fdWaterDepth - playerPos.y));

            """;

        // Fall back to the direct accumulation line when no separate add vector exists.
        String anchor = source.contains("vec4 volumetricLightAdd = vec4(vlSample, shadowSample) * sampleMult;")
                ? "vec4 volumetricLightAdd = vec4(vlSample, shadowSample) * sampleMult;"
                : "volumetricLight += vec4(vlSample, shadowSample) * sampleMult;";
        // Inserted before the chosen accumulation line, so vlSample is already scaled when it is
        // added.
        return editLine(source, anchor, replacement, false);
    }

    /**
     * Edits the sky stage so that sun, moon and sky colour are dimmed underwater. Sources that
     * also write sky colour buffers get those outputs dimmed too.
     */
    public static String sky(String source) throws IOException {
        source = INCLUDE + "\n\n" + normalize(source);
        boolean exposesSkyBuffers = source.contains("gl_FragData[2] = skyColor;")
                && source.contains("gl_FragData[3] = averageSkyColor;");
        String replacement = """
                    // The sun, moon, and sky are rendered separately from terrain.
                    // Fade their actual light even when Night Vision is active.
                    if (isEyeInWater == 1) {
                        color.rgb *= FadingDepthsLight() * FadingDepthsSunlightTint();
                    }

                """;
        // A source with both sky buffer writes must contain two colour writes, and each one
        // receives the block. Otherwise exactly one is required.
        source = editLines(
                source,
                "gl_FragData[0] = color;",
                replacement,
                false,
                exposesSkyBuffers ? 2 : 1
        );

        if (!exposesSkyBuffers) {
            return source;
        }

        source = replaceOnce(
                source,
                "gl_FragData[2] = skyColor;",
                "gl_FragData[2] = vec4(skyColor.rgb * FadingDepthsLight() * FadingDepthsSunlightTint(), skyColor.a);"
        );
        return replaceOnce(
                source,
                "gl_FragData[3] = averageSkyColor;",
                "gl_FragData[3] = vec4(averageSkyColor.rgb * FadingDepthsLight() * FadingDepthsSunlightTint(), averageSkyColor.a);"
        );
    }

    /**
     * Edits the lens flare stage by dimming the flare by the same light and tint factors.
     */
    public static String lensFlare(String source) throws IOException {
        source = INCLUDE + "\n\n" + normalize(source);
        return replaceOnce(
                source,
                "flare *= flareFactor;",
                "flare *= flareFactor * FadingDepthsLight() * FadingDepthsSunlightTint();"
        );
    }

    /**
     * Single-occurrence form of editLines.
     */
    private static String editLine(
            final String source,
            final String prefix,
            final String replacement,
            final boolean replace
    ) throws IOException {
        return editLines(source, prefix, replacement, replace, 1);
    }

    /**
     * Rebuilds the source line by line. Every line whose trimmed start matches the prefix gets the
     * replacement placed before it, and the line itself is kept or, when replace is true, dropped.
     */
    private static String editLines(
            final String source,
            final String prefix,
            final String replacement,
            final boolean replace,
            final int expectedOccurrences
    ) throws IOException {
        final List<String> result = new ArrayList<>();
        int occurrences = 0;
        // A limit of -1 keeps trailing empty strings, so joining again restores any trailing
        // newline.
        for (String line : source.split("\n", -1)) {
            if (line.stripLeading().startsWith(prefix)) {
                ++occurrences;
                // stripTrailing removes the blank line that ends each text block, so no empty line
                // is added.
                result.add(replacement.stripTrailing());
                if (replace) continue;
            }
            result.add(line);
        }
        // The count is checked only after the whole scan, so a wrong number of matches throws
        // before any result is returned.
        requireMatches(occurrences, expectedOccurrences, prefix);
        return String.join("\n", result);
    }

    /**
     * Replaces one exact substring and requires it to appear exactly once, with non-overlapping
     * occurrences counted.
     */
    private static String replaceOnce(
            final String source,
            final String target,
            final String replacement
    ) throws IOException {
        final int first = source.indexOf(target);
        // The search resumes after the first match, so for the target "ab" in "abab" the positions
        // are 0 and 2, which counts as a duplicate and throws.
        final int second = first < 0 ? -1 : source.indexOf(target, first + target.length());
        // A missing target and a duplicated target both map to 0, so the substring calls below run
        // only when first is valid.
        requireMatches(first >= 0 && second < 0 ? 1 : 0, 1, target);
        return source.substring(0, first)
                + replacement
                + source.substring(first + target.length());
    }

    private static void requireMatches(
            final int actual,
            final int expected,
            final String anchor
    ) throws IOException {
        if (actual != expected) {
            throw new IOException(
                    "Unsupported shader layout near: " + anchor
                            + ". Use a supported Complementary or Euphoria shader pack without an existing Fading Depths patch. The original was not changed."
            );
        }
    }

    /**
     * Rejects an already-patched source and converts CRLF to LF, so all edits and output use LF
     * line endings.
     */
    private static String normalize(final String source) throws IOException {
        if (source.contains("fdTransmission") || source.contains("/lib/fadingDepths.glsl")) {
            throw new IOException("This shader pack already contains the Fading Depths patch.");
        }
        return source.replace("\r\n", "\n");
    }
}
