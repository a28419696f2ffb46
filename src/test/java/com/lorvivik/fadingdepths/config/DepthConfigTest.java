/*
 * Checks how DepthConfig.active picks between the CLIENT and SERVER settings: SERVER only while a
 * remote session is set and the server config counts as loaded. ModConfigEvent events for the
 * server config clear that state on unloading and set it again on loading or reloading.
 */
package com.lorvivik.fadingdepths.config;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorvivik.fadingdepths.Host;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;

import org.junit.jupiter.api.Test;

class DepthConfigTest {
    @Test
    void serverSettingsNeedARemoteSessionAndALoadedServerConfig() {
        Host.run("singleplayer");
        // The container and the two ModConfig objects are built by hand so config events can be
        // fired without the loader.
        ModContainer container = new ModContainer("fadingdepths", BusBuilder.builder().build());
        ModConfig server = new ModConfig(ModConfig.Type.SERVER, DepthConfig.SERVER.spec, container, "server.toml");
        ModConfig client = new ModConfig(ModConfig.Type.CLIENT, DepthConfig.CLIENT.spec, container, "client.toml");
        try {
            assertSame(DepthConfig.CLIENT, DepthConfig.active());
            DepthConfig.setRemoteSession(true);
            assertSame(DepthConfig.SERVER, DepthConfig.active());
            DepthConfig.onConfigEvent(new ModConfigEvent.Unloading(server));
            assertSame(DepthConfig.CLIENT, DepthConfig.active());
            // Events of the client config do not mark the server copy loaded.
            DepthConfig.onConfigEvent(new ModConfigEvent.Loading(client));
            assertSame(DepthConfig.CLIENT, DepthConfig.active());
            DepthConfig.onConfigEvent(new ModConfigEvent.Reloading(server));
            assertSame(DepthConfig.SERVER, DepthConfig.active());
        } finally {
            // Ends the remote session and marks the server config loaded again, so later tests see
            // the starting state.
            DepthConfig.setRemoteSession(false);
            DepthConfig.onConfigEvent(new ModConfigEvent.Loading(server));
        }
    }
}
