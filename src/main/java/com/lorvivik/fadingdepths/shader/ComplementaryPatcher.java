/*
 * Builds a patched ZIP copy of a shader pack inside the shaderpacks folder. createPatchedCopy
 * patches a named pack, while updatePatchedCopy takes an existing patched copy, finds its original
 * and re-patches that original. Both paths validate names with resolvePack, read the entries into
 * a map through ShaderPackFiles, rewrite them in applyEdits, and embed a properties entry naming
 * the original. The result is written under a free "-FadingDepths" name through a temporary file,
 * with the pack's ".txt" settings file copied alongside when one exists.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ComplementaryPatcher {
    /**
     * This entry is written into every copy and read back by originalName to locate the source
     * pack.
     */
    private static final String UPDATE_METADATA = "fadingdepths-update.properties";
    private static final String LIGHTING = "shaders/lib/lighting/mainLighting.glsl";
    private static final String FOG = "shaders/lib/atmospherics/fog/mainFog.glsl";
    private static final String COMPOSITE = "shaders/program/composite1.glsl";
    private static final String DEFERRED = "shaders/program/deferred1.glsl";
    private static final String REFLECTION_BACKGROUND = "shaders/lib/materials/materialMethods/reflectionBackground.glsl";
    private static final String VOLUMETRIC = "shaders/lib/atmospherics/volumetricLight/volumetricLight.glsl";
    private static final String LEGACY_VOLUMETRIC = "shaders/lib/atmospherics/volumetricLight.glsl";
    private static final String SKY = "shaders/program/gbuffers_skybasic.glsl";
    private static final String SKY_TEXTURED = "shaders/program/gbuffers_skytextured.glsl";
    private static final String LENS_FLARE = "shaders/lib/misc/lensFlare.glsl";

    private ComplementaryPatcher() {
    }

    /**
     * For a first patch, the original pack also serves as the source of settings.
     */
    public static Path createPatchedCopy(Path shaderpacks, String selected) throws IOException {
        Path directory = shaderpacks.toAbsolutePath().normalize();
        Path pack = resolvePack(directory, selected);
        return createCopy(directory, pack, pack);
    }

    /**
     * For example, "Foo-FadingDepths-2.zip" maps back to "Foo.zip", which is patched afresh while
     * the copy's own settings are preferred.
     */
    public static Path updatePatchedCopy(Path shaderpacks, String selected) throws IOException {
        Path directory = shaderpacks.toAbsolutePath().normalize();
        Path source = resolvePack(directory, selected);
        Map<String, byte[]> files = ShaderPackFiles.read(source);
        // The copy's entries are read only to look for embedded metadata.
        String original = originalName(directory, source.getFileName().toString(), files);
        Path pack = resolvePack(directory, original);
        return createCopy(directory, pack, source);
    }

    private static Path resolvePack(Path directory, String selected) throws IOException {
        Path pack = directory.resolve(selected).normalize();
        // Because && binds tighter than ||, the pack is rejected if it is neither a real folder
        // nor a real file (symlinks are not followed), if normalizing moved it out of the folder
        // (for example "../x.zip" or "sub/x.zip"), or if it is a file whose name lacks ".zip" in
        // any case.
        if (!Files.isDirectory(pack, LinkOption.NOFOLLOW_LINKS) && !Files.isRegularFile(pack, LinkOption.NOFOLLOW_LINKS)
            || !directory.equals(pack.getParent())
            || !Files.isDirectory(pack, LinkOption.NOFOLLOW_LINKS) && !selected.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            throw new IOException("Choose an existing shader ZIP or folder directly inside shaderpacks. Keep the original pack for shader updates.");
        }
        return pack;
    }

    private static Path createCopy(Path directory, Path original, Path metadataSource) throws IOException {
        Map<String, byte[]> files = ShaderPackFiles.read(original);
        applyEdits(files);
        // originalName requires format "1" and a non-blank original name.
        Properties metadata = new Properties();
        metadata.setProperty("format", "1");
        metadata.setProperty("original", original.getFileName().toString());
        ByteArrayOutputStream metadataBytes = new ByteArrayOutputStream();
        metadata.store(metadataBytes, "Fading Depths shader source");
        files.put(UPDATE_METADATA, metadataBytes.toByteArray());
        // Settings come from the source copy first; they fall back to the original pack only when
        // the two differ. The value is null if neither has a settings file.
        byte[] settings = readSettings(metadataSource);
        if (settings == null && !metadataSource.equals(original)) {
            settings = readSettings(original);
        }
        Path output = availableOutput(directory, original.getFileName().toString(), Files.isDirectory(original));
        writePack(output, files);
        // CREATE_NEW fails if a settings file already exists. On any write failure the new pack is
        // deleted, so no copy is left without its settings.
        if (settings != null) {
            try {
                Files.write(settingsPath(output), settings, StandardOpenOption.CREATE_NEW);
            } catch (IOException exception) {
                Files.deleteIfExists(output);
                throw exception;
            }
        }
        return output;
    }

    private static String originalName(Path directory, String fileName, Map<String, byte[]> files) throws IOException {
        byte[] tracked = files.get(UPDATE_METADATA);
        if (tracked != null) {
            // The size cap is checked before parsing, so an oversized entry is rejected without
            // loading it.
            if (tracked.length > 4096) {
                throw new IOException("Shader update information is too large. Patch the original pack explicitly.");
            }
            Properties metadata = new Properties();
            metadata.load(new ByteArrayInputStream(tracked));
            String original = metadata.getProperty("original", "");
            if (!"1".equals(metadata.getProperty("format")) || original.isBlank()) {
                throw new IOException("Shader update information is invalid. Patch the original pack explicitly.");
            }
            return original;
        }
        // This fallback applies when there is no metadata. For example, "Pack-FadingDepths-3.zip"
        // becomes "Pack-FadingDepths-3" and then "Pack"; a name that loses no suffix is not a
        // copy.
        String base = fileName.replaceFirst("(?i)\\.zip$", "");
        String original = base.replaceFirst("-FadingDepths(?:-\\d+)?$", "");
        if (original.equals(base)) {
            throw new IOException("This is not a tracked Fading Depths copy. Use /fadingdepths patch <original pack>.");
        }
        boolean zipExists = Files.isRegularFile(directory.resolve(original + ".zip"), LinkOption.NOFOLLOW_LINKS);
        boolean folderExists = Files.isDirectory(directory.resolve(original), LinkOption.NOFOLLOW_LINKS);
        // Both existing, or neither existing, is an error, because the original ZIP or folder must
        // be unambiguous.
        if (zipExists == folderExists) {
            throw new IOException("The original shader is missing or ambiguous. Use /fadingdepths patch <original pack>.");
        }
        return zipExists ? original + ".zip" : original;
    }

    private static void applyEdits(Map<String, byte[]> files) throws IOException {
        // Solas and Bliss layouts are patched by their own patchers; any other pack takes the
        // Complementary/Euphoria edits below.
        if (SolasPatcher.applyIfRecognized(files)) return;
        if (BlissPatcher.isCandidate(files)) {
            BlissPatcher.apply(files);
            return;
        }
        // Each lookup throws unless exactly one entry matches.
        String lighting = findFile(files, LIGHTING);
        String fog = findFile(files, FOG);
        String composite = findFile(files, COMPOSITE);
        String deferred = findFile(files, DEFERRED);
        String reflectionBackground = findFile(files, REFLECTION_BACKGROUND);
        String volumetric = findFile(files, VOLUMETRIC, LEGACY_VOLUMETRIC);
        String sky = findFile(files, SKY);
        String skyTextured = findFile(files, SKY_TEXTURED);
        String lensFlare = findFile(files, LENS_FLARE);
        // The root is the prefix before the lighting path; for example,
        // "Pack/shaders/lib/lighting/mainLighting.glsl" gives "Pack/", and a top-level file gives
        // "".
        String root = lighting.substring(0, lighting.length() - LIGHTING.length());
        // Every other required file must sit under the same root as the lighting file; otherwise
        // the edits would span two different pack trees.
        for (String path : new String[]{fog, composite, deferred, reflectionBackground, volumetric, sky, skyTextured, lensFlare}) {
            if (!path.startsWith(root + "shaders/")) {
                throw new IOException("Shader pack contains mismatched shader roots.");
            }
        }
        // Each file is decoded as UTF-8, edited and re-encoded. Both sky programs use the same sky
        // edit.
        files.put(lighting, bytes(ShaderEdits.lighting(text(files.get(lighting)))));
        files.put(fog, bytes(ShaderEdits.fog(text(files.get(fog)))));
        files.put(composite, bytes(ShaderEdits.composite(text(files.get(composite)))));
        files.put(deferred, bytes(ShaderEdits.deferred(text(files.get(deferred)))));
        files.put(reflectionBackground, bytes(ShaderEdits.reflectionBackground(text(files.get(reflectionBackground)))));
        files.put(volumetric, bytes(ShaderEdits.volumetricLight(text(files.get(volumetric)))));
        files.put(sky, bytes(ShaderEdits.sky(text(files.get(sky)))));
        files.put(skyTextured, bytes(ShaderEdits.sky(text(files.get(skyTextured)))));
        files.put(lensFlare, bytes(ShaderEdits.lensFlare(text(files.get(lensFlare)))));
        // The bundled bridge file from the mod's resources is added under the detected root; if it
        // is absent, patching aborts before anything is written.
        try (InputStream bridge = ComplementaryPatcher.class.getResourceAsStream("/assets/fadingdepths/shaders/bridge.glsl")) {
            if (bridge == null) throw new IOException("Fading Depths shader bridge is missing. Reinstall the mod.");
            files.put(root + "shaders/lib/fadingDepths.glsl", bridge.readAllBytes());
        }
    }

    private static String findFile(Map<String, byte[]> files, String... suffixes) throws IOException {
        String matched = null;
        for (String path : files.keySet()) {
            boolean match = false;
            // A match needs the whole path or a "/" boundary, so "xshaders/..." does not count. If
            // a pack has both the current and the legacy volumetric file, this throws the
            // multiple-roots error.
            for (String suffix : suffixes) match |= path.equals(suffix) || path.endsWith("/" + suffix);
            if (!match) continue;
            if (matched != null) throw new IOException("Shader pack contains multiple shader roots.");
            matched = path;
        }
        if (matched == null) {
            throw new IOException("This is not a supported Complementary or Euphoria pack; missing " + String.join(" or ", suffixes));
        }
        return matched;
    }

    private static byte[] readSettings(Path source) throws IOException {
        Path settings = settingsPath(source);
        if (!Files.isRegularFile(settings, LinkOption.NOFOLLOW_LINKS)) return null;
        try (InputStream input = Files.newInputStream(settings)) {
            // Reading at most one byte past the 1 MiB limit detects an oversized file without
            // reading the rest of it.
            byte[] bytes = input.readNBytes(1_048_577);
            if (bytes.length > 1_048_576) throw new IOException("Shader settings file exceeds 1 MiB.");
            return bytes;
        }
    }

    private static Path settingsPath(Path pack) {
        // For example, "Pack.zip" gives "Pack.zip.txt" and a folder "Pack" gives "Pack.txt".
        return pack.resolveSibling(pack.getFileName().toString() + ".txt");
    }

    private static Path availableOutput(Path directory, String originalName, boolean folder) {
        // For a ZIP, the last four characters (".zip") are dropped; the output is always a ZIP, so
        // "Pack.zip" becomes "Pack-FadingDepths.zip", then "-2.zip", "-3.zip" and so on while the
        // ZIP or its settings file exists.
        String base = folder ? originalName : originalName.substring(0, originalName.length() - 4);
        String name = base + "-FadingDepths";
        Path output = directory.resolve(name + ".zip");
        for (int index = 2; Files.exists(output) || Files.exists(settingsPath(output)); index++) {
            output = directory.resolve(name + "-" + index + ".zip");
        }
        return output;
    }

    private static void writePack(Path output, Map<String, byte[]> files) throws IOException {
        // The temporary file is created in the target folder, so the finished ZIP appears only
        // through the final move.
        Path temporary = Files.createTempFile(output.getParent(), ".fading-depths-", ".tmp");
        try {
            try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(temporary))) {
                for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(entry.getKey()));
                    zip.write(entry.getValue());
                    zip.closeEntry();
                }
            }
            // Without REPLACE_EXISTING, the move fails rather than overwrite a pack that appeared
            // meanwhile.
            Files.move(temporary, output);
        } finally {
            // After a successful move this finds nothing; after a failure it removes the partial
            // file.
            Files.deleteIfExists(temporary);
        }
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

}
