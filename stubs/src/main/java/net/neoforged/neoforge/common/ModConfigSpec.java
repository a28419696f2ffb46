/*
 * Stand-in for NeoForge's ModConfigSpec (not the real library), backed by night-config. The
 * builder records each value's default, comment and validation under its dotted path; once a
 * TOML file is loaded, values are read from and written to it, and save() writes it back.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Config values;
    private final Config spec;
    private final List<ValueSpec> specs;
    private CommentedFileConfig loadedConfig;

    private ModConfigSpec(Config values, Config spec, List<ValueSpec> specs) {
        this.values = values;
        this.spec = spec;
        this.specs = specs;
    }

    private static Config ordered() {
        return Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
    }

    public boolean isLoaded() { return loadedConfig != null; }
    public UnmodifiableConfig getValues() { return values; }
    public UnmodifiableConfig getSpec() { return spec; }

    public void save() {
        if (loadedConfig != null) loadedConfig.save();
    }

    @Override
    public void acceptConfig(CommentedFileConfig config) {
        loadedConfig = config;
    }

    @Override
    public void correct(CommentedConfig config) {
        // Keys in the file that no value defines are left in place here, while NeoForge's correct
        // removes them.
        for (ValueSpec value : specs) {
            Object current = value.convert(config.get(value.path));
            config.set(value.path, value.test(current) ? current : value.defaultValue);
            if (value.comment != null) config.setComment(value.path, value.comment);
        }
    }

    public static class Builder {
        private final Config values = ordered();
        private final Config spec = ordered();
        private final List<ValueSpec> specs = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String table) {
            currentPath.add(table);
            // A pending comment is thrown away on push here; NeoForge's builder instead attaches
            // it to the table being opened.
            comment = null;
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(), path, defaultValue, value -> value instanceof Boolean);
        }

        /**
         * An out-of-range number falls back to the default in correct here, whereas NeoForge's
         * range check clamps it to min or max.
         */
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(), path, defaultValue, value -> value instanceof Double number && number >= min && number <= max);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(), path, defaultValue, value -> value instanceof Integer number && number >= min && number <= max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // newElementSupplier is ignored here; NeoForge keeps it so its config screen can add
            // new list entries.
            return add(new ConfigValue<>(), path, defaultValue,
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String path, T defaultValue, Predicate<Object> validator) {
            List<String> fullPath = new ArrayList<>(currentPath);
            fullPath.add(path);
            ValueSpec valueSpec = new ValueSpec(fullPath, defaultValue, comment, validator);
            comment = null;
            ConfigValue<T> handle = value;
            handle.path = List.copyOf(fullPath);
            handle.defaultValue = defaultValue;
            values.set(fullPath, value);
            spec.set(fullPath, valueSpec);
            specs.add(valueSpec);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec built = new ModConfigSpec(values, spec, specs);
            for (Object value : allValues(values)) ((ConfigValue<?>) value).owner = built;
            return built;
        }

        private static List<Object> allValues(UnmodifiableConfig config) {
            List<Object> found = new ArrayList<>();
            for (Object value : config.valueMap().values()) {
                if (value instanceof UnmodifiableConfig table) found.addAll(allValues(table));
                else found.add(value);
            }
            return found;
        }
    }

    public static class ValueSpec {
        private final List<String> path;
        private final Object defaultValue;
        private final String comment;
        private final Predicate<Object> validator;

        ValueSpec(List<String> path, Object defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        /** TOML gives whole numbers as Integer or Long; a number is turned into the default's type. */
        Object convert(Object value) {
            if (value instanceof Number number && defaultValue instanceof Double) return number.doubleValue();
            if (value instanceof Long number && defaultValue instanceof Integer && number == number.intValue()) return number.intValue();
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private ModConfigSpec owner;
        private List<String> path;
        private T defaultValue;

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultValue; }

        @Override
        public T get() {
            if (owner == null || owner.loadedConfig == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            // Reads the loaded file on each call; NeoForge's ConfigValue caches the value and
            // clears the cache when the config reloads.
            return owner.loadedConfig.get(path);
        }

        public void set(T value) {
            if (owner == null || owner.loadedConfig == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded.");
            }
            owner.loadedConfig.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }
}
