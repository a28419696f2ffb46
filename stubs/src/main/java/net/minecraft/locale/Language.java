/* Stand-in for Minecraft's Language (not the game's code): the en_us.json files of the loaded mods. */
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance = new Language(Map.of());
    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    public static Language getInstance() {
        return instance;
    }

    /**
     * Only en_us.json is read; the game also layers the selected language over it.
     */
    public static void loadFrom(Collection<String> namespaces) throws IOException {
        Map<String, String> texts = new HashMap<>();
        for (String namespace : namespaces) {
            try (InputStream input = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
                if (input == null) continue;
                for (Map.Entry<String, JsonElement> entry : new JsonParser()
                        .parse(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    texts.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        instance = new Language(texts);
    }

    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }
}
