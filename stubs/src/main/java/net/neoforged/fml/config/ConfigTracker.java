/*
 * Stand-in for FML's ConfigTracker (not the real library): loads each registered config of a type
 * from its TOML file (created with defaults and comments on first load), corrects it against its
 * spec, saves it and posts ModConfigEvent on the mod's bus; unloading posts Unloading.
 */
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();
    private final Set<ModConfig> loaded = new HashSet<>();

    private ConfigTracker() {}

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path configDirectory) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            CommentedFileConfig file = CommentedFileConfig.builder(configDirectory.resolve(config.getFileName()), TomlFormat.instance())
                    .sync().preserveInsertionOrder().build();
            file.load();
            config.getSpec().correct(file);
            file.save();
            config.getSpec().acceptConfig(file);
            boolean reloading = !loaded.add(config);
            config.getContainer().getEventBus().post(reloading ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            if (config.getType() != type || !loaded.remove(config)) continue;
            config.getSpec().acceptConfig(null);
            config.getContainer().getEventBus().post(new ModConfigEvent.Unloading(config));
        }
    }
}
