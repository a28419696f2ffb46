/*
 * Loads a shader pack from a folder or a zip archive into an ordered map from slash-separated
 * relative paths to file contents. Both sources feed every regular file through add. add validates
 * the name, enforces the 8192-file and 128 MiB limits using the running byte total kept in the
 * instance, and rejects duplicates. Map order follows the walk or the archive entry order.
 */
package com.lorvivik.fadingdepths.shader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ShaderPackFiles {
    private static final int MAX_PACK_BYTES = 128 * 1024 * 1024;
    private static final int MAX_FILES = 8192;

    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private int totalBytes;

    private ShaderPackFiles() {
    }

    static Map<String, byte[]> read(final Path input) throws IOException {
        final ShaderPackFiles pack = new ShaderPackFiles();
        // NOFOLLOW_LINKS means an input that is a symbolic link is not treated as a folder and is
        // read as a zip instead.
        if (Files.isDirectory(input, LinkOption.NOFOLLOW_LINKS)) {
            pack.readFolder(input);
        } else {
            pack.readZip(input);
        }
        return pack.files;
    }

    private void readZip(final Path input) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(input))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) add(entry.getName(), zip);
            }
        }
    }

    private void readFolder(final Path directory) throws IOException {
        try (Stream<Path> paths = Files.walk(directory)) {
            for (Iterator<Path> iterator = paths.iterator(); iterator.hasNext(); ) {
                final Path path = iterator.next();
                // Any link found while walking aborts the whole read.
                if (Files.isSymbolicLink(path)) {
                    throw new IOException("Shader folders containing symbolic links are not supported.");
                }
                if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) continue;
                // The name is made relative to the root and given forward slashes, so names from
                // folders and zips take the same form.
                final String name = directory.relativize(path)
                        .toString()
                        .replace('\\', '/');
                try (InputStream content = Files.newInputStream(path)) {
                    add(name, content);
                }
            }
        }
    }

    /**
     * Adds one entry while both limits hold. Each limit check throws instead of truncating.
     */
    private void add(final String name, final InputStream input) throws IOException {
        final Path path = Path.of(name);
        // A name must already be in normalized form: for example "a/../b" normalizes to "b" and is
        // rejected, while "../b" stays unchanged and is caught by the ".." test.
        if (name.contains("\\")
                || path.isAbsolute()
                || name.contains(":")
                || !path.normalize().toString().replace('\\', '/').equals(name)
                || path.startsWith("..")) {
            throw new IOException("Shader pack contains an invalid file path.");
        }
        if (files.size() >= MAX_FILES) {
            throw new IOException("Shader pack exceeds the " + MAX_FILES + "-file limit.");
        }

        // Read one byte past the remaining budget so an oversized pack is detected.
        final byte[] content = input.readNBytes(MAX_PACK_BYTES - totalBytes + 1);
        // For example, with 10 bytes of budget left, up to 11 bytes are read, and an 11-byte file
        // pushes the total one byte past the limit.
        totalBytes += content.length;
        if (totalBytes > MAX_PACK_BYTES) {
            throw new IOException("Shader pack exceeds the 128 MiB limit.");
        }
        // putIfAbsent keeps the first content, and the exception discards the whole read.
        if (files.putIfAbsent(name, content) != null) {
            throw new IOException("Shader pack contains duplicate file names.");
        }
    }
}
