/*
 * Checks that ShaderPackFiles.read refuses several kinds of pack: archives whose entry paths climb
 * out, hold a dot segment or start with a drive; folders holding symbolic links; and packs of more
 * than 8192 files. A pack of exactly 8192 files is still read.
 */
package com.lorvivik.fadingdepths.shader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorvivik.fadingdepths.Packs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderPackFilesTest {
    @TempDir
    Path directory;

    /**
     * Returns the message of the IOException read must throw, failing the test if the pack is read
     * instead.
     */
    private String failure(Path pack) {
        return assertThrows(IOException.class, () -> ShaderPackFiles.read(pack)).getMessage();
    }

    @Test
    void archivesWithEscapingOrOddPathsAreRefused() throws IOException {
        assertEquals("Shader pack contains an invalid file path.", failure(Packs.zip(directory, "a.zip", Map.of("../x.glsl", ""))));
        assertEquals("Shader pack contains an invalid file path.", failure(Packs.zip(directory, "b.zip", Map.of("a/./b.glsl", ""))));
        assertEquals("Shader pack contains an invalid file path.", failure(Packs.zip(directory, "c.zip", Map.of("c:/x.glsl", ""))));
    }

    @Test
    void foldersWithLinksAndPacksPastTheFileLimitAreRefused() throws IOException {
        Path folder = Packs.folder(directory, "linked", Map.of("shaders/a.glsl", "a"));
        Files.createSymbolicLink(folder.resolve("shaders/b.glsl"), folder.resolve("shaders/a.glsl"));
        assertEquals("Shader folders containing symbolic links are not supported.", failure(folder));
        Map<String, String> many = new LinkedHashMap<>();
        // Indexes 0 to 8192 give 8193 entries, one past the limit.
        for (int index = 0; index <= 8192; index++) many.put("f" + index, "");
        assertEquals("Shader pack exceeds the 8192-file limit.", failure(Packs.zip(directory, "many.zip", many)));
        // Dropping one entry leaves exactly 8192, which read accepts, returning one map entry per
        // file.
        many.remove("f0");
        assertEquals(8192, ShaderPackFiles.read(Packs.zip(directory, "full.zip", many)).size());
    }
}
