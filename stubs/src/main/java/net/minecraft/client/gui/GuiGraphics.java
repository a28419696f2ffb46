/*
 * Stand-in for Minecraft's GuiGraphics (not the game's code). Nothing is drawn: every string and
 * widget is recorded in drawing order with its place and colour, so the stand-in client can show
 * the player what the screen holds.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;

public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Widget(AbstractWidget widget, int x, int y) {}

    private final List<Object> drawn = new ArrayList<>();

    public List<Object> drawn() {
        return drawn;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(new Text(text.getString(), x, y, color & 0xFFFFFF));
        return x + font.width(text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text.getString()) / 2, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        drawn.add(new Text(text.getString(), x, y, color & 0xFFFFFF));
    }

    public void widget(AbstractWidget widget) {
        drawn.add(new Widget(widget, widget.getX(), widget.getY()));
    }
}
