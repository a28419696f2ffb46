/*
 * Checks the patchers working on packs in a temporary shaderpacks folder: naming and numbering of
 * copies, carrying the settings file and update metadata, finding an original for an update,
 * refusing a pack that is already patched, and the family edits. Packs writes the inputs, and
 * ShaderPackFiles.read turns a result back into a path-to-bytes map for inspection.
 */
package com.lorvivik.fadingdepths.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivik.fadingdepths.Packs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PatcherRulesTest {
    @TempDir
    Path shaderpacks;

    /**
     * Decodes one entry as UTF-8; a path absent from the map throws a NullPointerException rather
     * than an assertion failure.
     */
    private static String text(Map<String, byte[]> files, String path) {
        return new String(files.get(path), java.nio.charset.StandardCharsets.UTF_8);
    }

    @Test
    void copiesAreNumberedAndCarryMetadataAndSettings() throws IOException {
        Packs.zip(shaderpacks, "Pack.zip", Packs.complementary());
        Files.writeString(shaderpacks.resolve("Pack.zip.txt"), "settings");
        // The first copy takes the plain -FadingDepths name, and the second, finding that name
        // taken, gets -2.
        assertEquals("Pack-FadingDepths.zip", ComplementaryPatcher.createPatchedCopy(shaderpacks, "Pack.zip").getFileName().toString());
        assertEquals("Pack-FadingDepths-2.zip", ComplementaryPatcher.createPatchedCopy(shaderpacks, "Pack.zip").getFileName().toString());
        // The settings file beside the original, Pack.zip.txt, is copied beside the new copy under
        // the copy's name.
        assertEquals("settings", Files.readString(shaderpacks.resolve("Pack-FadingDepths-2.zip.txt")));
        Map<String, byte[]> copy = ShaderPackFiles.read(shaderpacks.resolve("Pack-FadingDepths.zip"));
        assertTrue(text(copy, "fadingdepths-update.properties").contains("original=Pack.zip"));
        // A name that climbs out of the folder is refused with an IOException.
        assertThrows(IOException.class, () -> ComplementaryPatcher.createPatchedCopy(shaderpacks, "../Pack.zip"));
    }

    @Test
    void updatesFindTheOriginalByNameWhenNoMetadataIsKept() throws IOException {
        Packs.zip(shaderpacks, "Old.zip", Packs.complementary());
        Packs.zip(shaderpacks, "Old-FadingDepths-3.zip", Packs.complementary());
        // Old-FadingDepths-3.zip holds no update metadata, so the original is found from the name
        // before the suffix, and the rebuilt copy takes the free name Old-FadingDepths.zip.
        assertEquals("Old-FadingDepths.zip", ComplementaryPatcher.updatePatchedCopy(shaderpacks, "Old-FadingDepths-3.zip").getFileName().toString());
        Packs.folder(shaderpacks, "Old", Packs.complementary());
        // Once a folder Old sits beside Old.zip, two originals match the name and the update is
        // refused.
        IOException ambiguous = assertThrows(IOException.class, () -> ComplementaryPatcher.updatePatchedCopy(shaderpacks, "Old-FadingDepths-3.zip"));
        assertTrue(ambiguous.getMessage().contains("missing or ambiguous"));
        // An original pack cannot be updated, since it is not a copy.
        IOException untracked = assertThrows(IOException.class, () -> ComplementaryPatcher.updatePatchedCopy(shaderpacks, "Old.zip"));
        assertTrue(untracked.getMessage().contains("not a tracked Fading Depths copy"));
    }

    @Test
    void eachFamilyRefusesAnAlreadyPatchedPack() throws IOException {
        // Map.of gives no fixed order, which does not matter as each family writes its own folder.
        Map<String, Supplier<Map<String, String>>> families = Map.of("Comp", Packs::complementary, "Sol", Packs::solas, "Bli", Packs::bliss);
        Map<String, String> messages = Map.of("Comp", "already contains the Fading Depths patch",
                "Sol", "already contains Fading Depths", "Bli", "already patched");
        for (String family : families.keySet()) {
            Packs.folder(shaderpacks, family, families.get(family).get());
            Path copy = ComplementaryPatcher.createPatchedCopy(shaderpacks, family);
            // Patching a copy again fails with a message that differs by family.
            IOException refused = assertThrows(IOException.class,
                    () -> ComplementaryPatcher.createPatchedCopy(shaderpacks, copy.getFileName().toString()));
            assertTrue(refused.getMessage().contains(messages.get(family)), refused.getMessage());
        }
    }

    @Test
    void solasAndBlissEditsCallOnlyTheirBridges() throws IOException {
        Map<String, byte[]> solas = bytes(Packs.solas());
        // applyIfRecognized edits the map in place and returns true for this layout.
        assertTrue(SolasPatcher.applyIfRecognized(solas));
        assertTrue(text(solas, "shaders/programs/deferred1.glsl").contains("FadingDepthsCloudLayer(vc"));
        assertTrue(text(solas, "shaders/lib/fadingDepthsSolas.glsl").contains("fdSolasNatural"));
        Map<String, byte[]> bliss = bytes(Packs.bliss());
        BlissPatcher.apply(bliss);
        assertTrue(text(bliss, "shaders/dimensions/composite3.fsh").startsWith("#include \"/lib/settings.glsl\"\n#include \"/lib/fadingDepthsBliss.glsl\""));
        assertTrue(text(bliss, "shaders/lib/fadingDepthsBliss.glsl").contains("FadingDepthsBlissShaft"));
        // Without specular.glsl the bliss edits cannot be completed and apply throws.
        Map<String, byte[]> incomplete = bytes(Packs.bliss());
        incomplete.remove("shaders/lib/specular.glsl");
        assertThrows(IOException.class, () -> BlissPatcher.apply(incomplete));
    }

    /**
     * A mutable HashMap is needed because the patchers add and replace entries and the test
     * removes one.
     */
    private static Map<String, byte[]> bytes(Map<String, String> files) {
        Map<String, byte[]> result = new HashMap<>();
        files.forEach((path, text) -> result.put(path, text.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        return result;
    }
}
