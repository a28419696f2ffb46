package com.lorvivik.fadingdepths;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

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

}
