/* Stand-in for Minecraft's CommandSourceStack as a client command source (not the game's code): replies go to chat. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Minecraft.getInstance().addChat(message.get().getString());
    }

    /** The game shows failures in red; the stand-in marks them. */
    public void sendFailure(Component message) {
        Minecraft.getInstance().addChat("[red] " + message.getString());
    }
}
