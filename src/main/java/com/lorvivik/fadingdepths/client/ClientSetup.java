/*
 * Wires the depth darkening into NeoForge's client events: it registers a config screen, a
 * per-frame hook, two fog hooks and command registration. Each frame starts by clearing the shared
 * `DepthState` singleton if the world has closed. The fog hooks then read darkness-derived values
 * from that singleton, and only when the camera is in water and shaders are off.
 */
package com.lorvivik.fadingdepths.client;

import net.minecraft.world.level.material.FogType;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientSetup {
    private ClientSetup() {}

    /**
     * `addListener` with a method reference infers the event type from each method's parameter, so
     * the parameter types below choose which events are heard.
     */
    public static void initialize(ModContainer container) {
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new DepthConfigScreen(parent));
        NeoForge.EVENT_BUS.addListener(ClientSetup::beforeFrame);
        NeoForge.EVENT_BUS.addListener(ClientSetup::fogColor);
        NeoForge.EVENT_BUS.addListener(ClientSetup::fogDistance);
        NeoForge.EVENT_BUS.addListener(DepthCommands::register);
    }

    private static void beforeFrame(RenderFrameEvent.Pre event) {
        DepthState.INSTANCE.clearIfWorldClosed();
        ShaderSupport.checkShaderNotice();
    }

    /**
     * Each fog channel is scaled by the same factor. For example, full darkness, no vision relief
     * and a minimum fog light of 0.2 give a multiplier of 0.2, while outside water the factor is
     * 1.
     */
    private static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (event.getCamera().getFluidInCamera() != FogType.WATER || ShaderSupport.shadersActive()) return;
        float light = DepthState.INSTANCE.fogBrightness();
        event.setRed(event.getRed() * light);
        event.setGreen(event.getGreen() * light);
        event.setBlue(event.getBlue() * light);
    }

    private static void fogDistance(ViewportEvent.RenderFog event) {
        if (event.getType() != FogType.WATER || ShaderSupport.shadersActive()) return;
        float density = DepthState.INSTANCE.fogDensity();
        // A density at or near 1 leaves vanilla fog untouched; the small margin absorbs float
        // rounding.
        if (density <= 1.0001F) return;
        // For example, a far plane of 96 with density 3 becomes 32.
        event.setFarPlaneDistance(event.getFarPlaneDistance() / density);
        // The near plane is kept at least 0.1 below the new far plane, so shrinking the far plane
        // can never invert the pair.
        event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), event.getFarPlaneDistance() - 0.1F));
        // In NeoForge the distances set on this event only take effect when it is canceled.
        event.setCanceled(true);
    }
}
