/* Stand-in for Minecraft's Component (not the game's code): literal text or a translation key. */
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

public final class Component implements FormattedText {
    private final String text;
    private final boolean translatable;

    private Component(String text, boolean translatable) {
        this.text = text;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public static Component empty() {
        return literal("");
    }

    @Override
    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(text) : text;
    }

    /**
     * Gives the display text, where the game's Component prints its contents and style instead.
     */
    @Override
    public String toString() {
        return getString();
    }
}
