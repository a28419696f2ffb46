/*
 * Builds the smallest shader packs the patchers accept, as maps from slash-separated pack path to
 * file text, and writes them to disk either as a folder with folder or as an archive with zip.
 * Each family builder returns a LinkedHashMap so files are written in the order listed. The file
 * contents hold just the lines the patchers look for, so removing one can make a patch fail, as
 * PatcherRulesTest shows for specular.glsl in bliss. JobsTest, PatcherRulesTest and
 * ShaderPackFilesTest share these builders.
 */
package com.lorvivik.fadingdepths;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The smallest packs of each family: only the anchor lines that the edits need. */
public final class Packs {
    private Packs() {}

    /**
     * Writes every entry below directory/name, creating the parent folders each key needs; a key
     * with no folder part lands directly in the root. Existing files at the same path are
     * overwritten, so calling it twice with one name refreshes a pack. Returns the pack root so
     * tests can add files to it, such as a symbolic link.
     */
    public static Path folder(Path directory, String name, Map<String, String> files) throws IOException {
        Path root = directory.resolve(name);
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = root.resolve(file.getKey());
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        return root;
    }

    /**
     * Writes the entries in the map's order as one archive named name, replacing any file already
     * there. Entry names are taken verbatim, which lets tests put paths such as ../x.glsl or
     * c:/x.glsl into an archive to check that the reader refuses them.
     */
    public static Path zip(Path directory, String name, Map<String, String> files) throws IOException {
        Path zip = directory.resolve(name);
        // The try block closes both streams, the zip stream first, which writes the archive's
        // central directory before the file itself is closed.
        try (OutputStream output = Files.newOutputStream(zip); ZipOutputStream stream = new ZipOutputStream(output)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                stream.putNextEntry(new ZipEntry(file.getKey()));
                // Text is stored as UTF-8, the charset the tests use when decoding entries again.
                stream.write(file.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    /**
     * Lays out files under shaders/lib and shaders/program, plus one stage file under
     * shaders/world0.
     */
    public static Map<String, String> complementary() {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("shaders/lib/lighting/mainLighting.glsl", "void light() {\n    vec3 finalDiffuse = vec3(1.0);\n}\n");
        // One value can hold several anchor lines of a file, separated by newlines and kept with
        // their leading spaces.
        files.put("shaders/lib/atmospherics/fog/mainFog.glsl", "float f = GetWaterFog(lViewPos);\nvec4 w = vec4(waterFogColor, 0);\n"
                + "    if (isEyeInWater == 1) DoWaterFog(color, lViewPos);\n");
        files.put("shaders/program/composite1.glsl", "#include \"/lib/atmospherics/fog/waterFog.glsl\"\n"
                + "    if (z0 == 1.0) color.rgb = waterFogColor;\n    color.rgb *= underwaterMult * 0.85;\n");
        files.put("shaders/program/deferred1.glsl", "#include \"/lib/atmospherics/fog/mainFog.glsl\"\n"
                + "    float z0 = texelFetch(depthtex0, texelCoord, 0).r;\n    skyFade = 1.0;\n    float cloudLinearDepth = 1.0;\n"
                + "    color = mix(color, vec4(clouds.rgb, 0.0), clouds.a);\n");
        files.put("shaders/lib/materials/materialMethods/reflectionBackground.glsl", "skyReflection *= skyLightFactor;\n"
                + "skyReflection = mix(color * 0.5, skyReflection, skyLightFactor);\nskyReflection = mix(color, skyReflection, skyLightFactor * 0.5);\n");
        files.put("shaders/lib/atmospherics/volumetricLight/volumetricLight.glsl",
                "if (isEyeInWater == 1 && translucentMult == vec3(1.0)) {}\n        volumetricLight += stepResult;\n");
        files.put("shaders/program/gbuffers_skybasic.glsl", "    gl_FragData[0] = color;\n");
        files.put("shaders/program/gbuffers_skytextured.glsl", "    gl_FragData[0] = color;\n");
        files.put("shaders/lib/misc/lensFlare.glsl", "flare *= flareFactor;\n");
        // The world0 stage only includes program/composite1.glsl, so the pack holds a stage file
        // beside the program file it includes.
        files.put("shaders/world0/composite1.fsh", "#version 130\n#include \"/program/composite1.glsl\"\n");
        return files;
    }

    /**
     * Lays out files under shaders/lib and shaders/programs; SolasPatcher.applyIfRecognized
     * returns true for this map and puts a bridge call into deferred1.glsl.
     */
    public static Map<String, String> solas() {
        // Program files start with this include line, prepended to their anchor lines;
        // gbuffers_hand.glsl and the lib files are written without it.
        String common = "#include \"/lib/common.glsl\"\n";
        Map<String, String> files = new LinkedHashMap<>();
        files.put("shaders/lib/util/drm.glsl", "#define SOLAS_BY_SEPTONIOUS 1\n");
        files.put("shaders/lib/lighting/gbuffersLighting.glsl", "blockLighting = fmix(blockLighting, voxelLighting, mixFactor);\n"
                + "sceneLighting += nightVision * 0.1;\n");
        files.put("shaders/lib/water/waterFog.glsl", "fog = 1.0 - exp(WATER_FOG_EXPONENT * fog);\nreturn vec4(waterFogColor, fog);\n");
        files.put("shaders/lib/atmosphere/volumetrics.glsl", "vl += vlSample * 0.5;\n");
        files.put("shaders/programs/deferred1.glsl", common + "skyColor *= 1.0 - blindFactor;\ncolor += aurora;\ncolor = fmix(color, vc.rgb, vc.a);\n");
        files.put("shaders/programs/gbuffers_water.glsl", common + "albedo.rgb += specularHighlight;\n");
        files.put("shaders/programs/voxyTranslucent.glsl", common + "albedo.rgb += specularHighlight;\n");
        files.put("shaders/programs/composite14.glsl", common + "if (multiplier > 0.001) LensFlare();\n");
        files.put("shaders/programs/gbuffers_weather.glsl", common + "c = vec3(1.0) + lmCoord.x * lmCoord.x * blockLightCol;\n");
        files.put("shaders/programs/gbuffers_hand.glsl", "uniform int isEyeInWater;\n");
        files.put("shaders/lib/vx/blocklightColor.glsl", "vec3 color = vec3(0.0);\n");
        return files;
    }

    /**
     * Lays out files under shaders/lib and shaders/dimensions; PatcherRulesTest shows
     * BlissPatcher.apply throws once specular.glsl is removed from this map.
     */
    public static Map<String, String> bliss() {
        // Dimension files begin with this include, and the patched composite3.fsh must keep it as
        // its first line with the bridge include right after.
        String settings = "#include \"/lib/settings.glsl\"\n";
        Map<String, String> files = new LinkedHashMap<>();
        files.put("shaders/lib/diffuse_lighting.glsl", "vec3 indirectLight = lightColor * lightmapCurve * ambient_brightness * 0.7;\n"
                + "indirectLight += minimumLightColor * max(MIN_LIGHT_AMOUNT*0.01, nightVision * 0.1);\n");
        files.put("shaders/lib/indirect_lighting_effects.glsl",
                "c = pow(skyCloudsFromTexLOD2(rayDir, colortex4, 6).rgb / 30.0, vec3(0.7)) + blockLightColor;\n");
        files.put("shaders/lib/specular.glsl", "Final_Reflection = lerp(Output, Background_Reflection, Lightmap * RayContribution);\n");
        files.put("shaders/dimensions/composite1.fsh", settings
                + "gl_FragData[0].rgb = clamp(fp10Dither(Background, triangularize(noise_2)), 0.0, 65000.);\n"
                + "Direct_lighting =  max(DirectLightColor * NdotL * Shadows, DirectLightColor * Direct_SSS);\n"
                + "vec3 ambientColor = (AmbientLightColor*2.5) * ambient_brightness;\n");
        files.put("shaders/dimensions/all_translucent.fsh", settings + "Direct_lighting = DirectLightColor * NdotL * Shadows;\n"
                + "if(isEyeInWater == 1 && isWater) BackgroundReflection.rgb = exp(-8.0 * vec3(Water_Absorb_R, Water_Absorb_G, Water_Absorb_B)) * clamp(WsunVec.y*lightCol.a,0,1);\n"
                + "#ifdef DAMAGE_BLOCK_EFFECT\n#endif\n");
        files.put("shaders/dimensions/all_particles.fsh", settings + "Direct_lighting = directLightColor * Shadows;\n");
        files.put("shaders/dimensions/DH_translucent.fsh", settings + "Direct_lighting = DirectLightColor * NdotL * Shadows;\n"
                + "Indirect_lighting = AmbientLightColor;\n"
                + "BackgroundReflection = skyCloudsFromTex(mat3(gbufferModelViewInverse) * reflectedVector, colortex4).rgb / 30.0;\n// specular\n");
        files.put("shaders/dimensions/composite2.fsh", settings
                + "void waterVolumetrics(inout vec3 inColor, vec3 rayStart, vec3 rayEnd, float estEyeDepth, float estSunDepth, float rayLength, float dither, vec3 waterCoefs, vec3 scatterCoef, vec3 ambient, vec3 lightSource, float VdotL){\n"
                + "vec3 Directlight = ((lightSource* sh) * phase * sunMul * sunCaustics) * lowlightlevel * pow(abs(WsunVec.y),1);\n"
                + "vec3 Indirectlight = ambient * ambientMul * YFade * lowlightlevel;\n}\n");
        files.put("shaders/dimensions/fogBehindTranslucent_pass.fsh", settings
                + "vec4 waterVolumetrics_test( vec3 rayStart, vec3 rayEnd, float estEndDepth, float estSunDepth, float rayLength, float dither, vec3 waterCoefs, vec3 scatterCoef, vec3 ambient, vec3 lightSource, float VdotL){\n"
                + "vec3 Directlight = ((lightSource * sh) * phase * sunMul) ;\n"
                + "vec3 Indirectlight = max(ambient * ambientMul, vec3(0.01,0.2,0.4) * ambientMul * MIN_LIGHT_AMOUNT * 0.03) ;\n}\n");
        files.put("shaders/dimensions/composite3.fsh", settings + "vec3 totEpsilon = dirtEpsilon*dirtAmount + waterEpsilon;\n"
                + "float fogfade =  exp(-0.001*(linearDistance*linearDistance));\n"
                + "color.rgb = mix(vec3(1.0) * clamp(WsunVec.y,0,1) * pow(normalize(np3).y*0.3+0.7,1.5) * maxAbsorb, color.rgb * thresholdAbsorbedColor, clamp(fogfade,0.0,1.0));\n");
        // The world0 stage only includes dimensions/composite1.fsh.
        files.put("shaders/world0/composite1.fsh", "#include \"/dimensions/composite1.fsh\"\n");
        return files;
    }
}
