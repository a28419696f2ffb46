/* Stand-in for Minecraft's NarratableEntry (not the game's code). */
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
