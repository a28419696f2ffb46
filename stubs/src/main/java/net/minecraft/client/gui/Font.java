/* Stand-in for Minecraft's Font (not the game's code): a fixed-width font. */
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
