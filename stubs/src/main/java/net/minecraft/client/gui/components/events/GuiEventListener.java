/* Stand-in for Minecraft's GuiEventListener (not the game's code). */
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
