/*
 * Rewrites single shader sources by exact text substitution, threading calls from an inserted
 * include into the pack's lighting, reflection, water and fog math. edit normalizes line endings,
 * refuses input that is already patched, adds the include, and then dispatches by path to a
 * per-file routine. Each routine chains replace and before calls whose anchors must each appear
 * exactly once, so any change in the pack's text throws an IOException rather than producing a
 * partial patch.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.IOException;

final class BlissShaderEdits {
    /**
     * edit inserts this into every file before the per-file routines run, so the functions they
     * call are declared; the file name is also one of the markers that block repatching.
     */
    private static final String INCLUDE = "#include \"/lib/fadingDepthsBliss.glsl\"";
    /**
     * Shared factor used wherever both the light level and the sunlight tint scale a color.
     */
    private static final String NATURAL = "FadingDepthsLight() * FadingDepthsSunlightTint()";

    private BlissShaderEdits() {
    }

    static String edit(String path, String original) throws IOException {
        // CRLF is converted first so that the lone-CR pass does not turn it into two newlines;
        // every anchor below assumes LF, and the returned source keeps LF.
        String source = original.replace("\r\n", "\n").replace('\r', '\n');
        // This check runs before the include is added, because the include line itself contains
        // one of these markers.
        if (source.contains("fadingDepths.glsl") || source.contains("fadingDepthsBliss.glsl")
                || source.contains("fdTransmission") || source.contains("FADING_DEPTHS_")) {
            throw new IOException("This Bliss pack is already patched. Use /fadingdepths update.");
        }
        // Files under dimensions get the include right after their settings include, which must
        // occur exactly once; lib files get it as the first line.
        source = path.startsWith("dimensions/")
            ? replace(source, "#include \"/lib/settings.glsl\"",
                "#include \"/lib/settings.glsl\"\n" + INCLUDE, path)
            : INCLUDE + "\n" + source;
        return switch (path) {
            case "lib/diffuse_lighting.glsl" -> diffuse(source, path);
            case "lib/indirect_lighting_effects.glsl" -> replace(source,
                "pow(skyCloudsFromTexLOD2(rayDir, colortex4, 6).rgb / 30.0, vec3(0.7)) + blockLightColor",
                "pow(skyCloudsFromTexLOD2(rayDir, colortex4, 6).rgb / 30.0, vec3(0.7)) * "
                    + NATURAL + " + blockLightColor", path);
            case "lib/specular.glsl" -> before(source,
                "Final_Reflection = lerp(Output, Background_Reflection, Lightmap * RayContribution);",
                "Background_Reflection = FadingDepthsSkyColor(Background_Reflection, vec3(0.0), L.y);", path);
            case "dimensions/composite1.fsh" -> opaque(source, path);
            case "dimensions/all_translucent.fsh" -> translucent(source, path);
            case "dimensions/DH_translucent.fsh" -> distantWater(source, path);
            case "dimensions/all_particles.fsh" -> before(source,
                "Direct_lighting = directLightColor * Shadows;",
                "directLightColor *= " + NATURAL + ";", path);
            case "dimensions/composite2.fsh" -> water(source, path, false);
            case "dimensions/fogBehindTranslucent_pass.fsh" -> water(source, path, true);
            case "dimensions/composite3.fsh" -> fog(source, path);
            // A path outside the handled set fails instead of passing through unchanged.
            default -> throw new IOException("Unknown Bliss shader path: " + path);
        };
    }

    private static String diffuse(String source, String path) throws IOException {
        // Appends factors to the original expressions: light level and sunlight tint scale the
        // lightmap indirect light, and FadingDepthsBlissMinimum scales the minimum light floor.
        source = replace(source,
            "vec3 indirectLight = lightColor * lightmapCurve * ambient_brightness * 0.7;",
            "vec3 indirectLight = lightColor * lightmapCurve * ambient_brightness * 0.7 * "
                + NATURAL + ";", path);
        return replace(source,
            "indirectLight += minimumLightColor * max(MIN_LIGHT_AMOUNT*0.01, nightVision * 0.1);",
            "indirectLight += minimumLightColor * max(MIN_LIGHT_AMOUNT*0.01, nightVision * 0.1)"
                + " * FadingDepthsBlissMinimum();", path);
    }

    private static String opaque(String source, String path) throws IOException {
        // The sky background, direct light and ambient light each get their own adjustment; the
        // sky call passes the y component of the normalized view direction.
        source = before(source,
            "gl_FragData[0].rgb = clamp(fp10Dither(Background, triangularize(noise_2)), 0.0, 65000.);",
            "Background = FadingDepthsSkyColor(Background, vec3(0.0), feetPlayerPos_normalized.y);", path);
        source = before(source,
            "Direct_lighting =  max(DirectLightColor * NdotL * Shadows, DirectLightColor * Direct_SSS);",
            "DirectLightColor *= " + NATURAL + ";", path);
        return replace(source,
            "vec3 ambientColor = (AmbientLightColor*2.5) * ambient_brightness;",
            "vec3 ambientColor = (AmbientLightColor*2.5) * ambient_brightness * "
                + NATURAL + ";", path);
    }

    private static String translucent(String source, String path) throws IOException {
        source = before(source,
            "Direct_lighting = DirectLightColor * NdotL * Shadows;",
            "DirectLightColor *= " + NATURAL + ";", path);
        source = replace(source,
            "if(isEyeInWater == 1 && isWater) BackgroundReflection.rgb = exp(-8.0 * vec3(Water_Absorb_R, Water_Absorb_G, Water_Absorb_B)) * clamp(WsunVec.y*lightCol.a,0,1);",
            "if(isEyeInWater == 1 && isWater) BackgroundReflection.rgb = exp(-8.0 * vec3(Water_Absorb_R, Water_Absorb_G, Water_Absorb_B)) * clamp(WsunVec.y*lightCol.a,0,1) * "
                + "FadingDepthsFogLight() * FadingDepthsFogTint();", path);
        // The border fog line stays inside its own preprocessor guard, so it only compiles when
        // both BorderFog and OVERWORLD_SHADER are defined.
        return before(source, "#ifdef DAMAGE_BLOCK_EFFECT",
            "#if defined BorderFog && defined OVERWORLD_SHADER\n    borderFogColor *= FadingDepthsFogLight() * FadingDepthsFogTint();\n#endif",
            path);
    }

    private static String distantWater(String source, String path) throws IOException {
        source = before(source,
            "Direct_lighting = DirectLightColor * NdotL * Shadows;",
            "DirectLightColor *= " + NATURAL + ";", path);
        source = replace(source,
            "Indirect_lighting = AmbientLightColor;",
            "Indirect_lighting = AmbientLightColor * " + NATURAL + ";", path);
        // The reflection direction is computed again for its y component, because the original
        // line keeps only the sampled color.
        source = replace(source,
            "BackgroundReflection = skyCloudsFromTex(mat3(gbufferModelViewInverse) * reflectedVector, colortex4).rgb / 30.0;",
            "BackgroundReflection = FadingDepthsSkyColor(skyCloudsFromTex(mat3(gbufferModelViewInverse) * reflectedVector, colortex4).rgb / 30.0, vec3(0.0), (mat3(gbufferModelViewInverse) * reflectedVector).y);",
            path);
        return before(source, "// specular",
            "#if defined BorderFog && defined OVERWORLD_SHADER\n    borderFogColor *= FadingDepthsFogLight() * FadingDepthsFogTint();\n#endif",
            path);
    }

    private static String water(String source, String path, boolean behind) throws IOException {
        // behind selects the fogBehindTranslucent variant of all three anchors, since the two
        // passes declare their volumetrics function and lighting lines differently.
        String function = behind
            ? "vec4 waterVolumetrics_test( vec3 rayStart, vec3 rayEnd, float estEndDepth, float estSunDepth, float rayLength, float dither, vec3 waterCoefs, vec3 scatterCoef, vec3 ambient, vec3 lightSource, float VdotL){"
            : "void waterVolumetrics(inout vec3 inColor, vec3 rayStart, vec3 rayEnd, float estEyeDepth, float estSunDepth, float rayLength, float dither, vec3 waterCoefs, vec3 scatterCoef, vec3 ambient, vec3 lightSource, float VdotL){";
        // The line is added right after the opening brace, so the density scales the absorption
        // coefficients for the whole function body.
        source = replace(source, function, function + "\n\twaterCoefs *= FadingDepthsFogDensity();", path);

        String direct = behind
            ? "vec3 Directlight = ((lightSource * sh) * phase * sunMul) ;"
            : "vec3 Directlight = ((lightSource* sh) * phase * sunMul * sunCaustics) * lowlightlevel * pow(abs(WsunVec.y),1);";
        // The text block's shared indentation is stripped before the \t escapes expand, so the
        // second line starts with exactly three tabs; the code needs rayStart, rayEnd, d and maxZ
        // to be in scope at the anchor.
        String adjustment = """
            float fdSampleY = (mat3(gbufferModelViewInverse) * mix(rayStart, rayEnd, d * maxZ)).y;
            \t\t\tDirectlight *= FadingDepthsBlissShaft(fdSampleY) * FadingDepthsSunlightTintAtDepth(max(fdColorDepth, fdWaterDepth - fdSampleY));""";
        // Direct light at each step is scaled by a shaft factor at the sample's world-space
        // height, and by a tint taken at the larger of fdColorDepth and fdWaterDepth minus that
        // height.
        source = replace(source, direct, direct + "\n\t\t\t" + adjustment, path);

        String indirect = behind
            ? "vec3 Indirectlight = max(ambient * ambientMul, vec3(0.01,0.2,0.4) * ambientMul * MIN_LIGHT_AMOUNT * 0.03) ;"
            : "vec3 Indirectlight = ambient * ambientMul * YFade * lowlightlevel;";
        return replace(source, indirect,
            indirect + "\n\t\tIndirectlight *= FadingDepthsBlissAmbient();", path);
    }

    private static String fog(String source, String path) throws IOException {
        // Density scales both the extinction coefficients and the distance used for fogfade: at
        // distance 20, density 1 gives exp(-0.4) ≈ 0.67, and density 2 gives exp(-0.001*40*40) ≈
        // 0.20.
        source = replace(source,
            "vec3 totEpsilon = dirtEpsilon*dirtAmount + waterEpsilon;",
            "vec3 totEpsilon = (dirtEpsilon*dirtAmount + waterEpsilon) * FadingDepthsFogDensity();", path);
        source = replace(source,
            "float fogfade =  exp(-0.001*(linearDistance*linearDistance));",
            "float fdFogDistance = linearDistance * FadingDepthsFogDensity();\n      float fogfade = exp(-0.001 * fdFogDistance * fdFogDistance);", path);
        // The fog color is kept in fdWaterFog so it can be reused. After the original mix, points
        // whose horizontal distance lies between fdHorizonStart and fdHorizonEnd fade toward it,
        // weighted by one minus FadingDepthsSurfaceSky of the view y. The guard also skips an
        // empty or inverted range.
        return replace(source,
            "color.rgb = mix(vec3(1.0) * clamp(WsunVec.y,0,1) * pow(normalize(np3).y*0.3+0.7,1.5) * maxAbsorb, color.rgb * thresholdAbsorbedColor, clamp(fogfade,0.0,1.0));",
            """
                vec3 fdWaterFog = vec3(1.0) * clamp(WsunVec.y,0,1) * pow(normalize(np3).y*0.3+0.7,1.5) * maxAbsorb
                      * FadingDepthsFogLight() * FadingDepthsFogTint();
                      color.rgb = mix(fdWaterFog, color.rgb * thresholdAbsorbedColor, clamp(fogfade,0.0,1.0));
                      if (FadingDepthsSpatialWaterActive() && fdHorizonEnabled > 0.5 && fdHorizonEnd > fdHorizonStart) {
                          float fdEdge = smoothstep(fdHorizonStart, fdHorizonEnd, length(p3.xz));
                          fdEdge *= 1.0 - FadingDepthsSurfaceSky(np3.y);
                          color.rgb = mix(color.rgb, fdWaterFog, fdEdge);
                      }""", path);
    }

    private static String before(String source, String anchor, String addition, String path)
        throws IOException {
        // The addition takes the anchor's place, so it keeps the anchor's original indentation,
        // and the anchor moves to a new line indented by two tabs: "    X;" becomes "    added",
        // then "\t\tX;".
        return replace(source, anchor, addition + "\n\t\t" + anchor, path);
    }

    private static String replace(String source, String anchor, String replacement, String path)
        throws IOException {
        int first = source.indexOf(anchor);
        // The second search starts after the end of the first match, so finding no match or two
        // matches both fail; on success only that one occurrence is replaced.
        if (first >= 0 && source.indexOf(anchor, first + anchor.length()) < 0) {
            return source.substring(0, first) + replacement + source.substring(first + anchor.length());
        }
        throw new IOException("Unsupported Bliss layout in " + path + ": expected one '"
            + anchor + "'. Use Bliss v2.1.2 or its matching Stable source.");
    }
}
