/*
 * Patches an in-memory shader pack, given as a map from archive path to file bytes. isCandidate
 * only looks for the diffuse lighting file. apply finds the pack root from that file, runs ten
 * known shader sources through BlissShaderEdits, and adds two bridge include files read from the
 * mod's own resources. All results go into a separate map that is merged at the end, so any
 * IOException leaves the caller's map unchanged.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class BlissPatcher {
    private static final String DIFFUSE = "shaders/lib/diffuse_lighting.glsl";

    private BlissPatcher() {
    }

    static boolean isCandidate(Map<String, byte[]> files) {
        return files.keySet().stream().anyMatch(path -> matches(path, DIFFUSE));
    }

    static void apply(Map<String, byte[]> files) throws IOException {
        String diffusePath = find(files, DIFFUSE);
        // Strips the known suffix to get the root: "pack/shaders/lib/diffuse_lighting.glsl" gives
        // the prefix "pack/", and a bare "shaders/..." path gives an empty prefix.
        String prefix = diffusePath.substring(0, diffusePath.length() - DIFFUSE.length());
        Map<String, byte[]> modified = new LinkedHashMap<>();
        for (String suffix : new String[] {
            "lib/diffuse_lighting.glsl", "lib/indirect_lighting_effects.glsl", "lib/specular.glsl",
            "dimensions/composite1.fsh", "dimensions/all_translucent.fsh", "dimensions/all_particles.fsh",
            "dimensions/DH_translucent.fsh", "dimensions/composite2.fsh",
            "dimensions/fogBehindTranslucent_pass.fsh", "dimensions/composite3.fsh"
        }) {
            String path = find(files, "shaders/" + suffix);
            // find only proves that each file is unique; this check also requires every edited
            // file to sit under the same root as the diffuse file.
            if (!path.equals(prefix + "shaders/" + suffix)) {
                throw new IOException("Bliss pack contains mismatched shader roots.");
            }
            String source = new String(files.get(path), StandardCharsets.UTF_8);
            modified.put(path, BlissShaderEdits.edit(suffix, source).getBytes(StandardCharsets.UTF_8));
        }

        // bliss_bridge.glsl is stored as lib/fadingDepthsBliss.glsl, the file named by the include
        // line that BlissShaderEdits inserts.
        for (String resource : new String[] {"bridge.glsl", "bliss_bridge.glsl"}) {
            String bridge = resource.equals("bridge.glsl")
                ? "fadingDepths.glsl" : "fadingDepthsBliss.glsl";
            String bridgePath = prefix + "shaders/lib/" + bridge;
            if (files.containsKey(bridgePath)) {
                throw new IOException("This Bliss pack already contains Fading Depths. Use /fadingdepths update.");
            }
            try (InputStream input = BlissPatcher.class.getResourceAsStream(
                    "/assets/fadingdepths/shaders/" + resource)) {
                if (input == null) {
                    throw new IOException("Fading Depths shader bridge is missing. Reinstall the mod.");
                }
                modified.put(bridgePath, input.readAllBytes());
            }
        }
        // Merging only after every step has succeeded makes the patch all-or-nothing, and putAll
        // overwrites the original sources under their same paths.
        files.putAll(modified);
    }

    private static boolean matches(String path, String suffix) {
        // The leading slash stops a look-alike such as "xshaders/lib/..." from matching; the exact
        // path matches only when the pack has no root folder.
        return path.equals(suffix) || path.endsWith("/" + suffix);
    }

    private static String find(Map<String, byte[]> files, String suffix) throws IOException {
        String result = null;
        for (String path : files.keySet()) {
            if (matches(path, suffix)) {
                if (result != null) {
                    throw new IOException("Bliss pack contains multiple shader roots.");
                }
                result = path;
            }
        }
        if (result == null) {
            throw new IOException("Unsupported Bliss layout: missing " + suffix
                + ". Use Bliss v2.1.2 or its matching Stable source, without an existing Fading Depths patch.");
        }
        return result;
    }
}
