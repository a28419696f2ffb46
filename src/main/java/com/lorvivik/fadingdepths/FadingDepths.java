/*
 * Mod entry point: registers the server config and a config event listener on the mod bus on every
 * side, and adds the client config and client setup only on the physical client.
 */
package com.lorvivik.fadingdepths;

import com.lorvivik.fadingdepths.client.ClientSetup;
import com.lorvivik.fadingdepths.config.DepthConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(FadingDepths.MOD_ID)
public final class FadingDepths {
    public static final String MOD_ID = "fadingdepths";

    public FadingDepths(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, DepthConfig.SERVER.spec);
        modBus.addListener(DepthConfig::onConfigEvent);

        // The client config and ClientSetup are skipped on a dedicated server, where client
        // classes cannot be used.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            container.registerConfig(ModConfig.Type.CLIENT, DepthConfig.CLIENT.spec);
            ClientSetup.initialize(container);
        }
    }
}
