/*
 * Registers the client-side /fadingdepths command tree and its handlers. The bare command and
 * status print depth readings from DepthState and, while shaders run, pack details from
 * ShaderSupport. Patch and update take a shader file name, defaulting to the active Iris pack, and
 * pass it to ComplementaryPatcher on a background task, with the outcome reported later as a chat
 * message.
 */
package com.lorvivik.fadingdepths.client;

import com.lorvivik.fadingdepths.config.DepthConfig;
import com.lorvivik.fadingdepths.shader.ComplementaryPatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

public final class DepthCommands {
    private DepthCommands() {}

    public static void register(RegisterClientCommandsEvent event) {
        // Patch and update each have two forms: with no argument they use
        // ShaderSupport.currentPackName(), which is empty without Iris, so patch() rejects the
        // call; with the greedy argument, the rest of the line, spaces included, becomes the file
        // name.
        event.getDispatcher().register(Commands.literal("fadingdepths")
                .executes(context -> status(context.getSource()))
                .then(Commands.literal("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.literal("patch")
                        .executes(context -> patch(context.getSource(), ShaderSupport.currentPackName(), false))
                        .then(Commands.argument("filename", StringArgumentType.greedyString())
                                .executes(context -> patch(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "filename"),
                                        false
                                ))))
                .then(Commands.literal("update")
                        .executes(context -> patch(context.getSource(), ShaderSupport.currentPackName(), true))
                        .then(Commands.argument("filename", StringArgumentType.greedyString())
                                .executes(context -> patch(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "filename"),
                                        true
                                )))));
    }

    /**
     * Always returns 1; the second line is sent only while Iris reports shaders active.
     */
    private static int status(CommandSourceStack source) {
        String settings = DepthConfig.serverControlled() ? "server" : "local";
        // Transmission is scaled to a percentage with three decimals, so 0.00042 prints as 0.042%;
        // Locale.ROOT keeps a dot as the decimal separator.
        String message = String.format(Locale.ROOT,
                "Fading Depths: depth %.1f / dark at %.1f; sunlight %.3f%%; vision help %.0f%%; %s settings.",
                DepthState.INSTANCE.depth(), DepthConfig.active().DARK_DEPTH.get(),
                DepthState.INSTANCE.transmission() * 100.0,
                DepthState.INSTANCE.visionRelief() * 100.0,
                settings);
        source.sendSuccess(() -> Component.literal(message), false);

        if (ShaderSupport.shadersActive()) {
            String bridge = ShaderSupport.bridgeRegistered() ? "ready" : "missing";
            String shader = "Shader: " + ShaderSupport.currentPackName() +
                    "; patch v" + ShaderSupport.patchVersion() + "; Iris bridge " + bridge + ".";
            source.sendSuccess(() -> Component.literal(shader), false);
        }
        return 1;
    }

    /**
     * Returns 1 as soon as the task is queued, not when patching succeeds. A null or blank name
     * fails at once with usage text and returns 0.
     */
    private static int patch(CommandSourceStack source, String filename, boolean updating) {
        if (filename == null || filename.isBlank()) {
            source.sendFailure(Component.literal(
                    "Use /fadingdepths " + (updating ? "update" : "patch") + " <shader ZIP or folder name>"));
            return 0;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Packs are looked up in the shaderpacks folder under the game directory; the name is
        // passed to the patcher unchanged.
        Path shaderDirectory = minecraft.gameDirectory.toPath().resolve("shaderpacks");
        source.sendSuccess(() -> Component.literal("Creating a separate patched shader ZIP..."), false);

        // Patching runs off the render thread; results are reported back on the client thread.
        CompletableFuture.runAsync(() -> {
            try {
                Path output = updating
                        ? ComplementaryPatcher.updatePatchedCopy(shaderDirectory, filename)
                        : ComplementaryPatcher.createPatchedCopy(shaderDirectory, filename);
                minecraft.execute(() -> source.sendSuccess(() -> Component.literal(
                        "Created " + output.getFileName() + ". Select it in Shader Packs. Keep Fading Depths installed."), false));
            } catch (IOException | RuntimeException exception) {
                minecraft.execute(() -> source.sendFailure(Component.literal("Patch failed: " + exception.getMessage())));
            }
        });
        return 1;
    }
}
