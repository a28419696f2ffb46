/* Stand-in for Minecraft's FormattedText (not the game's code). */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
