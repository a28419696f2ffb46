package com.lorvivik.fadingdepths.config;

import net.neoforged.fml.event.config.ModConfigEvent;

/**
 * Keeps server and client settings isolated. While connected to an ordinary server, the
 * server copy controls clients that have this mod installed and leaves clients without the
 * mod under their own local settings. In singleplayer, the local settings remain active.
 */
public final class DepthConfig {
    public static final DepthSettings CLIENT = new DepthSettings(false);
    public static final DepthSettings SERVER = new DepthSettings(true);
    /**
     * Volatile because session and config events may update these flags while other threads call
     * active().
     */
    private static volatile boolean remoteSession;
    private static volatile boolean serverConfigLoaded;

    private DepthConfig() {
    }

    public static DepthSettings active() {
        // All four must hold for the server copy to apply. In singleplayer remoteSession is false,
        // so CLIENT is always used.
        boolean serverControls = remoteSession
                && serverConfigLoaded
                && SERVER.spec.isLoaded()
                && SERVER.SERVER_CONTROLS.get();
        return serverControls ? SERVER : CLIENT;
    }

    public static void setRemoteSession(boolean remote) {
        remoteSession = remote;
    }

    public static boolean serverControlled() {
        return active() == SERVER;
    }

    public static void onConfigEvent(ModConfigEvent event) {
        // Events for the client spec are ignored. Only the server copy's load state is tracked.
        if (event.getConfig().getSpec() != SERVER.spec) return;
        // Loading and reloading mark the server copy available. Unloading falls back to CLIENT.
        serverConfigLoaded = !(event instanceof ModConfigEvent.Unloading);
    }
}
