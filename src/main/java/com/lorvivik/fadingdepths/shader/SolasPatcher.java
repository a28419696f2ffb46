/*
 * Recognizes one particular shader pack inside an archive held as a path-to-bytes map and rewrites
 * it in place so that it includes two bundled bridge shaders. applyIfRecognized finds the pack
 * root from a marker file and rejects archives with two packs or an existing bridge. It then runs
 * edit on each listed source, and every text change goes through replace, which requires exactly
 * one match of its anchor. After all edits succeed, the two resources are copied into the pack's
 * lib folder. A failed check throws IOException, but sources already edited stay changed in the
 * map.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class SolasPatcher {
    /**
     * Marker file path relative to the archive prefix; the pack root is derived by cutting this
     * suffix off the matching entry.
     */
    private static final String SIGNATURE = "shaders/lib/util/drm.glsl";
    /**
     * Prepended to every patched file outside programs/, which have no common.glsl include to
     * anchor on.
     */
    private static final String INCLUDE = "#include \"/lib/fadingDepthsSolas.glsl\"\n";
    /**
     * Each path is required under the root, and a missing one aborts the patch.
     */
    private static final String[] PATHS = {
            "lib/lighting/gbuffersLighting.glsl", "lib/water/waterFog.glsl",
            "lib/atmosphere/volumetrics.glsl", "programs/deferred1.glsl",
            "programs/gbuffers_water.glsl", "programs/voxyTranslucent.glsl",
            "programs/composite14.glsl", "programs/gbuffers_weather.glsl",
            "programs/gbuffers_hand.glsl", "lib/vx/blocklightColor.glsl"
    };

    private SolasPatcher() {
    }

    /**
     * Returns false, leaving the map untouched, when no marker with the define is found; the map
     * must be mutable because edited sources and bridge files are written back into it.
     */
    static boolean applyIfRecognized(Map<String, byte[]> files) throws IOException {
        String root = null;
        for (Map.Entry<String, byte[]> entry : files.entrySet()) {
            String path = entry.getKey();
            // The leading slash stops a longer directory name that merely ends with the same text
            // from counting as a match.
            if ((path.equals(SIGNATURE) || path.endsWith("/" + SIGNATURE))
                    && new String(entry.getValue(), StandardCharsets.UTF_8).contains("#define SOLAS_BY_SEPTONIOUS 1")) {
                if (root != null) {
                    throw new IOException("Multiple Solas packs inside the same archive.");
                }
                // For "pack/shaders/lib/util/drm.glsl" the prefix is "pack/", so root becomes
                // "pack/shaders/".
                root = path.substring(0, path.length() - SIGNATURE.length()) + "shaders/";
            }
        }
        if (root == null) {
            return false;
        }
        // Either bridge file already present means the pack was patched before, and patching again
        // would duplicate every edit.
        if (files.containsKey(root + "lib/fadingDepths.glsl") || files.containsKey(root + "lib/fadingDepthsSolas.glsl")) {
            throw new IOException("This Solas copy already contains Fading Depths. Use /fadingdepths update.");
        }

        for (String relative : PATHS) {
            String path = root + relative;
            byte[] input = files.get(path);
            if (input == null) {
                throw new IOException("Unsupported Solas layout. Missing " + relative);
            }
            String source = new String(input, StandardCharsets.UTF_8);
            // Anchors are written with bare newlines, so the text is normalized to LF for matching
            // and converted back afterwards; a file with mixed endings comes out entirely CRLF.
            boolean crlf = source.contains("\r\n");
            String lf = source.replace("\r\n", "\n");
            String edited = edit(relative, lf);
            if (crlf) {
                edited = edited.replace("\n", "\r\n");
            }
            files.put(path, edited.getBytes(StandardCharsets.UTF_8));
        }

        addBridge(files, root, "bridge.glsl", "fadingDepths.glsl");
        addBridge(files, root, "solas_bridge.glsl", "fadingDepthsSolas.glsl");
        return true;
    }

    private static void addBridge(Map<String, byte[]> files, String root, String source, String output) throws IOException {
        // Bridge sources are read from the mod's classpath, and try-with-resources closes the
        // stream even when reading fails.
        try (InputStream input = SolasPatcher.class.getResourceAsStream("/assets/fadingdepths/shaders/" + source)) {
            if (input == null) {
                throw new IOException("Missing Fading Depths shader resource " + source);
            }
            files.put(root + "lib/" + output, input.readAllBytes());
        }
    }

    /**
     * Returns the rewritten text for one pack-relative path, or throws when the expected anchors
     * are not there.
     */
    private static String edit(String path, String source) throws IOException {
        if (path.equals("programs/gbuffers_hand.glsl")) {
            // Skipping when the uniform is already declared avoids a duplicate declaration, which
            // would fail the anchor check or the shader compile.
            if (source.contains("uniform int currentRenderedItemId;")) {
                return source;
            }
            return replace(path, source, "uniform int isEyeInWater;",
                    "uniform int isEyeInWater;\nuniform int currentRenderedItemId;");
        }

        if (path.equals("lib/vx/blocklightColor.glsl")) {
            // Without the id 86 branch the file is left as is; otherwise ids 29, 80 and 194 lose
            // their else, so "else if(id == 29)" becomes an early return of any nonzero color
            // followed by a plain "if(id == 29)".
            if (!source.contains("else if(id == 86)")) {
                return source;
            }
            for (int id : new int[]{29, 80, 194}) {
                String condition = "if(id == " + id + ")";
                source = replace(path, source, "else " + condition,
                        "if (color != vec3(0.0)) return color;\n    " + condition);
            }
            return source;
        }

        // Program files get the bridge include right after the common.glsl include, so its
        // definitions can rely on that library.
        String edited = path.startsWith("programs/")
                ? replace(path, source, "#include \"/lib/common.glsl\"",
                "#include \"/lib/common.glsl\"\n#include \"/lib/fadingDepthsSolas.glsl\"\n")
                : INCLUDE + source;

        // The default case is reached only by a PATHS entry that has no case here.
        return switch (path) {
            case "lib/lighting/gbuffersLighting.glsl" -> {
                edited = replace(path, edited, "blockLighting = fmix(blockLighting, voxelLighting",
                        "if (FadingDepthsSpatialWaterActive() && blockLightMap > 0.0)\n"
                                + "            mixFactor *= smoothstep(0.0, 0.04, maxOf(voxelLighting));\n"
                                + "        blockLighting = fmix(blockLighting, voxelLighting");
                edited = replace(path, edited, "sceneLighting += nightVision *",
                        "sceneLighting *= fdSolasNatural();\n    specularHighlight *= fdSolasNatural();\n"
                                + "    sceneLighting += fdSolasVision(nightVision) *");
                yield edited;
            }
            case "lib/water/waterFog.glsl" -> {
                edited = replace(path, edited, "fog = 1.0 - exp(WATER_FOG_EXPONENT * fog);",
                        "fog = 1.0 - exp(WATER_FOG_EXPONENT * fog * FadingDepthsFogDensity());");
                yield replace(path, edited, "return vec4(waterFogColor, fog);",
                        "if (FadingDepthsSpatialWaterActive()) {\n"
                                + "    waterFogColor *= FadingDepthsFogLight() * FadingDepthsFogTint();\n"
                                + "    if (fdHorizonEnabled > 0.5)\n"
                                + "        fog = max(fog, smoothstep(fdHorizonStart, fdHorizonEnd, length(viewPos - upVec * dot(viewPos, upVec))));\n"
                                + "}\nreturn vec4(waterFogColor, fog);");
            }
            case "lib/atmosphere/volumetrics.glsl" -> replace(path, edited, "vl += vlSample *",
                    "if (FadingDepthsSpatialWaterActive()) {\n"
                            + "    float extinction = 1.0 - exp(WATER_FOG_EXPONENT * 0.005 * WATER_FOG_DENSITY * lWorldPos * FadingDepthsFogDensity());\n"
                            + "    vlSample *= FadingDepthsShaftVisibility(sampleWorldPos, extinction) * FadingDepthsSunlightTintAtDepth(fdWaterDepth - sampleWorldPos.y);\n}\nvl += vlSample *");
            case "programs/deferred1.glsl" -> {
                edited = replace(path, edited, "skyColor *= 1.0 - blindFactor;",
                        "#ifndef NETHER\n    skyColor = FadingDepthsSkyColor(skyColor, waterColorSqrt * 0.2, VoU);\n#endif\nskyColor *= 1.0 - blindFactor;");
                // The aurora is scaled where it is added inline; a pack that draws it through
                // drawAurora is accepted unchanged, and any other layout is rejected.
                if (edited.contains("color += aurora;")) {
                    edited = replace(path, edited, "color += aurora;",
                            "color += aurora * fdSolasSkyVisibility(VoU);");
                } else if (!edited.contains("drawAurora(skyColor,")) {
                    throw new IOException("Unsupported Solas aurora layout in " + path);
                }
                yield replace(path, edited, "color = fmix(color, vc.rgb, vc.a);",
                        "vc = FadingDepthsCloudLayer(vc, waterColorSqrt * 0.2, VoU);\ncolor = fmix(color, vc.rgb, vc.a);");
            }
            case "programs/gbuffers_water.glsl", "programs/voxyTranslucent.glsl" ->
                    replace(path, edited, "albedo.rgb += specularHighlight",
                            "albedo.rgb += fdSolasNatural() * specularHighlight");
            case "programs/composite14.glsl" -> replace(path, edited,
                    "if (multiplier > 0.001) LensFlare",
                    "multiplier *= fdSolasSkyVisibility(abs(dot(sunVec, upVec)));\nif (multiplier > 0.001) LensFlare");
            case "programs/gbuffers_weather.glsl" -> replace(path, edited,
                    "vec3(1.0) + lmCoord.x * lmCoord.x * blockLightCol",
                    "fdSolasNatural() + lmCoord.x * lmCoord.x * blockLightCol");
            default -> throw new IOException("Unexpected Solas pass " + path);
        };
    }

    private static String replace(String path, String source, String old, String replacement) throws IOException {
        int first = source.indexOf(old);
        // The second search starts after the first match, so in "ab ab" with anchor "ab" it finds
        // index 3 and throws, while a single match passes.
        if (first < 0 || source.indexOf(old, first + old.length()) >= 0) {
            throw new IOException("Unsupported Solas layout in " + path + ". Expected one occurrence of " + old);
        }
        // Splices the replacement in place of the one match and keeps the surrounding text
        // unchanged.
        return source.substring(0, first) + replacement + source.substring(first + old.length());
    }
}
