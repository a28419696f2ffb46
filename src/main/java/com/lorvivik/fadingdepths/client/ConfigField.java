/*
 * Keeps an editable text draft of one config value and turns it back into a typed value. The text
 * starts from the current value and changes through setText, toggle or reset; isValid and save
 * both parse it back using the type of the value's default. Boolean, Integer, Double and List
 * defaults are handled; other types never parse. The draft lives apart from the stored value, so
 * edits stay local until save is called.
 */
package com.lorvivik.fadingdepths.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

final class ConfigField {
    private final ModConfigSpec.ConfigValue<?> value;
    private final ModConfigSpec.ValueSpec specification;
    private final String key;
    private String text;

    ConfigField(ModConfigSpec.ConfigValue<?> value, ModConfigSpec.ValueSpec specification) {
        this.value = value;
        this.specification = specification;
        List<String> path = value.getPath();
        // The last path element names the value; title and tooltip build translation keys from it.
        this.key = path.get(path.size() - 1);
        this.text = format(value.get());
    }

    Component title() {
        return Component.translatable("fadingdepths.configuration." + key);
    }

    Component tooltip() {
        return Component.translatable("fadingdepths.configuration." + key + ".tooltip");
    }

    String text() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    boolean isBoolean() {
        return value.getDefault() instanceof Boolean;
    }

    void toggle() {
        // Any text other than a case-insensitive "true" counts as false, so it flips to "true".
        text = Boolean.toString(!Boolean.parseBoolean(text));
    }

    void reset() {
        text = format(value.getDefault());
    }

    boolean isValid() {
        // A null result means unparseable text or an unhandled default type; either fails
        // validation before the spec's own range or type check runs.
        Object parsed = parse();
        return parsed != null && specification.test(parsed);
    }

    @SuppressWarnings("unchecked")
    void save() {
        ((ModConfigSpec.ConfigValue<Object>) value).set(parse());
    }

    private Object parse() {
        Object defaultValue = value.getDefault();
        try {
            if (defaultValue instanceof Boolean) {
                // parseBoolean never throws, so boolean fields always parse.
                return Boolean.parseBoolean(text);
            }
            if (defaultValue instanceof Integer) {
                return Integer.valueOf(text.trim());
            }
            if (defaultValue instanceof Double) {
                double number = Double.parseDouble(text.trim());
                // Infinity and NaN parse without an exception but are rejected here.
                return Double.isFinite(number) ? number : null;
            }
            if (defaultValue instanceof List<?>) {
                return parseDimensions();
            }
        } catch (NumberFormatException exception) {
            return null;
        }
        return null;
    }

    private List<String> parseDimensions() {
        List<String> dimensions = new ArrayList<>();
        // Comma separated; blank pieces are dropped, so "a, ,b" gives [a, b] and empty text gives
        // an empty list.
        for (String part : text.split(",")) {
            String dimension = part.trim();
            if (!dimension.isEmpty()) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    private String format(Object value) {
        if (value instanceof List<?> dimensions) {
            List<String> text = new ArrayList<>();
            for (Object dimension : dimensions) {
                text.add(dimension.toString());
            }
            // Joined with ", " so that parseDimensions reads the result back into the same list.
            return String.join(", ", text);
        }
        return value.toString();
    }
}
