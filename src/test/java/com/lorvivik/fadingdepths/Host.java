package com.lorvivik.fadingdepths;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import standin.Client;

/** One stand-in client per test JVM, as the mod's state is global; tests type a player's actions into it. */
public final class Host {
    public static final Path GAME;
    private static final Client CLIENT;

    static {
        try {
            GAME = Files.createTempDirectory("fadingdepths-game");
            CLIENT = Client.start(GAME);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private Host() {}

    public static synchronized String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        for (String line : lines) CLIENT.handle(line, out);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Writes a folder pack (or files into an existing folder) under shaderpacks/. */
    public static Path pack(String name, Map<String, String> files) {
        Path root = GAME.resolve("shaderpacks").resolve(name);
        try {
            for (Map.Entry<String, String> file : files.entrySet()) {
                Path path = root.resolve(file.getKey());
                Files.createDirectories(path.getParent());
                Files.writeString(path, file.getValue());
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return root;
    }
}
