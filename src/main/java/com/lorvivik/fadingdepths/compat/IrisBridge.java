/*
 * Wraps Iris queries for whether a shader pack is active, its name, and which shader-patch version
 * it carries, found by scanning the current dimension's composite fragment sources for marker
 * names.
 */
package com.lorvivik.fadingdepths.compat;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.shaderpack.ShaderPack;
import net.irisshaders.iris.shaderpack.loading.ProgramArrayId;
import net.irisshaders.iris.shaderpack.programs.ProgramSource;

/** Iris detection and shader-patch version queries. */
public final class IrisBridge {
    /**
     * False until markUniformBridgeRegistered runs; nothing here clears it.
     */
    private static boolean uniformBridgeRegistered;

    private IrisBridge() {
    }

    public static boolean shadersActive() {
        return IrisApi.getInstance().isShaderPackInUse();
    }

    public static String currentPackName() {
        return Iris.getCurrentPackName();
    }

    public static void markUniformBridgeRegistered() {
        uniformBridgeRegistered = true;
    }

    public static boolean uniformBridgeRegistered() {
        return uniformBridgeRegistered;
    }

    /** Patch version from the first composite program carrying a known marker; 0 when none is found. */
    public static int currentPatchVersion() {
        // No pack or dimension means no program set to inspect.
        if (Iris.getCurrentPack().isEmpty() || Iris.getCurrentDimension() == null) return 0;
        ShaderPack pack = Iris.getCurrentPack().get();
        ProgramSource[] programs = pack.getProgramSet(Iris.getCurrentDimension())
                .getComposite(ProgramArrayId.Composite);
        for (ProgramSource source : programs) {
            if (source == null) continue;
            // Missing source becomes empty text, matching no marker.
            String fragment = source.getFragmentSource().orElse("");
            // Markers are checked newest first, so a program with both FadingDepthsSkyColor and
            // FadingDepthsFogLight yields 7; the first matching program wins even if a later one
            // has a higher marker.
            if (fragment.contains("FadingDepthsCloudLayer")) return 8;
            if (fragment.contains("FadingDepthsSkyColor")) return 7;
            if (fragment.contains("FadingDepthsSunlightTintAtDepth")) return 6;
            if (fragment.contains("FadingDepthsShaftAtEye")) return 5;
            if (fragment.contains("FadingDepthsShaftVisibility")) return 4;
            if (fragment.contains("FadingDepthsSurfaceSky")) return 3;
            if (fragment.contains("fdVisionRelief")) return 2;
            if (fragment.contains("FadingDepthsFogLight")) return 1;
        }
        return 0;
    }
}
