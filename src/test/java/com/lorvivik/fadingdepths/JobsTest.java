/*
 * Plays each mod feature end to end by typing command lines into Host.run and matching the
 * returned text with find, which pulls out one regex group or fails with the whole output. Host
 * keeps a single client and the config values are global, so a test that changes a setting, a
 * screen, an effect or the session puts it back in a finally block. Several tests begin with
 * "singleplayer" to leave any remote session first. dive returns the near-surface and deep outputs
 * separately so light and fog readings can be compared across depth.
 */
package com.lorvivik.fadingdepths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvivik.fadingdepths.config.DepthConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import net.minecraft.client.renderer.LightTexture;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test a job of ../shared/JOBS.md, played through the stand-in client as a player would. */
class JobsTest {
    /**
     * Runs once before the class so that commands needing a world, such as goto and frame, have a
     * local one to act on.
     */
    @BeforeAll
    static void start() {
        Host.run("singleplayer");
    }

    /**
     * Returns group 1 of the first match only, so every pattern passed in must hold one capture
     * group; on no match the assertion message carries the whole output.
     */
    private static String find(String pattern, String output) {
        Matcher matcher = Pattern.compile(pattern).matcher(output);
        assertTrue(matcher.find(), () -> "no " + pattern + " in:\n" + output);
        return matcher.group(1);
    }

    /** Surfaces, eases in at 60 below a surface at 62.9 and then dives to 20. */
    private static String[] dive() {
        // Each goto is followed by frame, as the light and fog lines appear in a frame's output;
        // the deep point lies 62.9 - 20 = 42.9 below the surface, the depth the status test
        // expects.
        String near = Host.run("singleplayer", "goto 0 70 0", "frame", "goto 0 60 0", "frame");
        String deep = Host.run("goto 0 20 0", "frame");
        return new String[] {near, deep};
    }

    @Test
    void loadRegistersConfigsScreenAndMixins() throws Exception {
        // The client and server configs are written into the temporary game folder at load, so
        // their default values can be read back from disk.
        assertTrue(Files.readString(Host.GAME.resolve("config/fadingdepths-client.toml")).contains("startDepth = 10.0"));
        assertTrue(Files.readString(Host.GAME.resolve("config/fadingdepths-server.toml")).contains("serverControlsSettings = true"));
        // getDeclaredField throws when the field was not added to LightTexture, so a missing mixin
        // fails this line by exception before the assertion runs.
        assertNotNull(LightTexture.class.getDeclaredField("fadingDepths$transmission"));
        // close is sent after config so that no screen stays open for the next test.
        assertTrue(Host.run("config", "close").contains("Screen: Fading Depths"));
    }

    @Test
    void deeperWaterDarkensSkyLightAndKeepsBlockLight() {
        String[] dive = dive();
        // The block0/sky15 entry is the pixel lit by sky light alone; at 60, near the surface, it
        // stays fully white.
        assertEquals("FFFFFF", find("block0/sky15 #(\\w+)", dive[0]));
        // Two word characters capture only the first colour channel, parsed from hex, which must
        // fall below 0xC0 once deep.
        int deepSky = Integer.parseInt(find("block0/sky15 #(\\w\\w)", dive[1]), 16);
        assertTrue(deepSky < 0xC0, dive[1]);
        // The block-light-only entry must read the same at both depths, as only sky light fades.
        assertEquals(find("block15/sky0 #(\\w+)", dive[0]), find("block15/sky0 #(\\w+)", dive[1]));
        // Surfacing brings the sky-lit pixel back to white.
        assertEquals("FFFFFF", find("block0/sky15 #(\\w+)", Host.run("goto 0 70 0", "frame")));
    }

    @Test
    void fogDarkensAndShortensOnlyUnderwater() {
        // A density of 4.0 makes the fog change large enough to pass the thresholds below; the
        // finally block restores 1.0 because later tests share the setting.
        DepthConfig.CLIENT.DEEP_FOG_DENSITY.set(4.0);
        try {
            String deep = dive()[1];
            // The first token after colour is the first channel of the water fog colour.
            assertTrue(Float.parseFloat(find("fog WATER colour (\\S+)", deep)) < 0.15F, deep);
            assertTrue(Float.parseFloat(find("far plane (\\S+)", deep)) < 96.0F, deep);
            String air = Host.run("goto 0 70 0", "frame");
            // Out of the water the exact fixed fog line is expected, showing that none of the
            // depth changes reach air.
            assertTrue(air.contains("fog NONE colour 0.7000 0.8000 1.0000 far plane 128.0"), air);
        } finally {
            DepthConfig.CLIENT.DEEP_FOG_DENSITY.set(1.0);
        }
    }

    @Test
    void configScreenValidatesResetsAndSaves() throws IOException {
        // A non-number in Start depth turns its label red and disables Save.
        String invalid = Host.run("singleplayer", "config", "type Start depth abc", "screen");
        assertTrue(invalid.contains("Start depth #FF7777"), invalid);
        assertTrue(invalid.contains("[button \"Save\"] inactive"), invalid);
        // Defaults puts back 10.0 and the normal white label.
        String reset = Host.run("click Defaults", "screen");
        assertTrue(reset.contains("Start depth #FFFFFF  [text box \"10.0\"]"), reset);
        // A valid value lets Save close the screen and write the client file checked below.
        assertTrue(Host.run("type Start depth 12.5", "click Save").contains("No screen open"));
        try {
            assertTrue(Files.readString(Host.GAME.resolve("config/fadingdepths-client.toml")).contains("startDepth = 12.5"));
        } finally {
            // Restores and saves 10.0 so the file on disk matches what other tests read, whatever
            // order they run in.
            DepthConfig.CLIENT.START_DEPTH.set(10.0);
            DepthConfig.CLIENT.spec.save();
        }
    }

    @Test
    void remoteServerSettingsApplyOnlyWhileTheServerControlsThem() {
        // The server value is saved before connecting so the remote session reads 50.0 rather than
        // the default.
        DepthConfig.SERVER.DARK_DEPTH.set(50.0);
        DepthConfig.SERVER.spec.save();
        try {
            String remote = Host.run("connect", "frame", "/fadingdepths");
            assertTrue(remote.contains("dark at 50.0") && remote.contains("server settings."), remote);
            // The server settings view shows values in read-only boxes with a Done button; the two
            // closes leave both screens.
            String screen = Host.run("config", "click View server settings", "screen", "close", "close");
            assertTrue(screen.contains("[text box \"50.0\"] inactive") && screen.contains("[button \"Done\"]"), screen);
            // With server control turned off the remote session falls back to local settings and
            // reports 30.0 instead of 50.0.
            DepthConfig.SERVER.SERVER_CONTROLS.set(false);
            DepthConfig.SERVER.spec.save();
            assertTrue(Host.run("connect", "frame", "/fadingdepths").contains("dark at 30.0; sunlight"));
            DepthConfig.SERVER.SERVER_CONTROLS.set(true);
            DepthConfig.SERVER.spec.save();
            // A singleplayer session reports local settings even while the server controls them.
            assertTrue(Host.run("singleplayer", "frame", "/fadingdepths").contains("local settings."));
        } finally {
            DepthConfig.SERVER.DARK_DEPTH.set(30.0);
            DepthConfig.SERVER.SERVER_CONTROLS.set(true);
            DepthConfig.SERVER.spec.save();
            // Returns to singleplayer so later tests do not run in a remote session.
            Host.run("singleplayer");
        }
    }

    @Test
    void statusReportsDepthAndVisionHelp() {
        // Night vision is applied before the dive so status reports full vision help at depth
        // 42.9.
        Host.run("effect night_vision");
        try {
            dive();
            String status = Host.run("/fadingdepths status");
            assertTrue(status.contains("Fading Depths: depth 42.9 / dark at 30.0;") && status.contains("vision help 100%"), status);
        } finally {
            // Clears the effect and surfaces so later light readings start from the usual state.
            Host.run("effect none", "goto 0 70 0", "frame");
        }
    }

    @Test
    void patchWritesACopyForEachFamily() throws IOException {
        Path shaderpacks = Host.GAME.resolve("shaderpacks");
        Packs.folder(shaderpacks, "Comp", Packs.complementary());
        Packs.folder(shaderpacks, "Sol", Packs.solas());
        Packs.folder(shaderpacks, "Bli", Packs.bliss());
        // The last patch names no existing pack and must report a failure message in the same
        // output rather than stop the run.
        String output = Host.run("/fadingdepths patch Comp", "/fadingdepths patch Sol", "/fadingdepths patch Bli", "/fadingdepths patch Missing.zip");
        // Each copy must carry its family's bridge file plus the update metadata that later update
        // commands read.
        Map<String, String> bridges = Map.of("Comp", "shaders/lib/fadingDepths.glsl", "Sol", "shaders/lib/fadingDepthsSolas.glsl",
                "Bli", "shaders/lib/fadingDepthsBliss.glsl");
        for (Map.Entry<String, String> family : bridges.entrySet()) {
            assertTrue(output.contains("Created " + family.getKey() + "-FadingDepths.zip"), output);
            try (ZipFile zip = new ZipFile(shaderpacks.resolve(family.getKey() + "-FadingDepths.zip").toFile())) {
                assertNotNull(zip.getEntry(family.getValue()));
                assertNotNull(zip.getEntry("fadingdepths-update.properties"));
            }
        }
        assertTrue(output.contains("Patch failed: Choose an existing shader ZIP or folder"), output);
    }

    @Test
    void updateRebuildsFromTheOriginalKeepingTheCopysSettings() throws IOException {
        Path shaderpacks = Host.GAME.resolve("shaderpacks");
        Packs.folder(shaderpacks, "Upd", Packs.complementary());
        // Upd.txt holds the original's settings and Upd-FadingDepths.zip.txt the copy's; the
        // update must keep the copy's.
        Files.writeString(shaderpacks.resolve("Upd.txt"), "original=1");
        assertTrue(Host.run("/fadingdepths patch Upd").contains("Created Upd-FadingDepths.zip"));
        Files.writeString(shaderpacks.resolve("Upd-FadingDepths.zip.txt"), "copy=1");
        String output = Host.run("/fadingdepths update Upd-FadingDepths.zip");
        // The rebuilt copy takes the -2 suffix because Upd-FadingDepths.zip still exists.
        assertTrue(output.contains("Created Upd-FadingDepths-2.zip"), output);
        assertEquals("copy=1", Files.readString(shaderpacks.resolve("Upd-FadingDepths-2.zip.txt")));
    }

    @Test
    void irisBridgeRegistersUniformsAndNoticesMissingPatches() throws IOException {
        Packs.folder(Host.GAME.resolve("shaderpacks"), "Iri", Packs.complementary());
        try {
            Host.run("singleplayer", "/fadingdepths patch Iri");
            // Selecting the patched copy must set fdBridgeActive to 1 and make status report the
            // patch version and a ready bridge.
            String patched = Host.run("shaders Iri-FadingDepths.zip", "uniforms", "/fadingdepths status");
            assertTrue(patched.contains("fdBridgeActive = 1.0000"), patched);
            assertTrue(patched.contains("Shader: Iri-FadingDepths.zip; patch v8; Iris bridge ready."), patched);
            String notice = Host.run("shaders Iri");
            // The missing-patch notice reaches chat some frames after selecting the unpatched
            // pack, so up to six extra frames are run, stopping at the first chat line.
            for (int frame = 0; frame < 6 && !notice.contains("[chat]"); frame++) notice += Host.run("frame");
            assertTrue(notice.contains("Fading Depths: shader patch missing. Run /fadingdepths patch Iri"), notice);
        } finally {
            // Turns shaders off so the selected pack does not affect later frames.
            Host.run("shaders off");
        }
    }
}
