/*
 * Answers shader questions for the commands and the in-game notice, calling IrisBridge only after
 * confirming the iris mod is loaded. checkShaderNotice throttles itself to one check every two
 * seconds and remembers the last pack and version it warned about in static state.
 */
package com.lorvivik.fadingdepths.client;

import com.lorvivik.fadingdepths.compat.IrisBridge;
import com.lorvivik.fadingdepths.config.DepthConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public final class ShaderSupport {
    private static long nextNoticeCheck;
    private static String lastNotice = "";

    private ShaderSupport() {}

    public static boolean shadersActive() {
        return ModList.get().isLoaded("iris") && IrisBridge.shadersActive();
    }

    public static String currentPackName() {
        if (!ModList.get().isLoaded("iris")) return "";
        return IrisBridge.currentPackName();
    }

    public static int patchVersion() {
        return shadersActive() ? IrisBridge.currentPatchVersion() : 0;
    }

    public static boolean bridgeRegistered() {
        return shadersActive() && IrisBridge.uniformBridgeRegistered();
    }

    public static void checkShaderNotice() {
        Minecraft minecraft = Minecraft.getInstance();
        // Clearing lastNotice when no world is loaded lets the same warning appear again after
        // rejoining.
        if (minecraft.level == null || minecraft.player == null) {
            lastNotice = "";
            return;
        }

        long now = System.nanoTime();
        // The two-second window is set only after the client config has loaded, so until then
        // every call checks again.
        if (now < nextNoticeCheck || !DepthConfig.CLIENT.spec.isLoaded()) return;
        nextNoticeCheck = now + 2_000_000_000L;
        if (!DepthConfig.active().ENABLED.get() || !shadersActive()) return;
        int version = patchVersion();
        // Version 8 or higher with a registered bridge needs no notice; 0 means unpatched and 1 to
        // 7 outdated.
        if (version >= 8 && bridgeRegistered()) return;

        // Only notify once per pack and patch version.
        String noticeKey = currentPackName() + ":" + version;
        if (noticeKey.equals(lastNotice)) return;
        lastNotice = noticeKey;

        // Strips a -FadingDepths suffix with optional number, so Pack-FadingDepths-2.zip becomes
        // Pack.zip for the hint.
        String original = currentPackName().replaceFirst(
                "-FadingDepths(?:-\\d+)?\\.zip$", ".zip");
        String message = version >= 8
                ? "Fading Depths: the Iris bridge is unavailable. Check /fadingdepths status."
                : version > 0
                ? "Fading Depths: shader patch outdated. Run /fadingdepths update and select the new copy."
                : "Fading Depths: shader patch missing. Run /fadingdepths patch " +
                original + " and select the newly generated copy.";
        minecraft.player.displayClientMessage(Component.literal(message), false);
    }
}
