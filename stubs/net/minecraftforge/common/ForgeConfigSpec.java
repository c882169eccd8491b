// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec: only the members this mod calls.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Typed, commented, validated values kept in a TOML file. Until {@link #load} reads the file they live in
 * memory; a value missing or invalid reads as its default (as Forge does in production).
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private final Config tree = Config.inMemoryUniversal();
    private CommentedConfig config = CommentedConfig.inMemory();

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> tree.set(v.path, v));
    }

    /** The ConfigValues, in sections as in the file. */
    public UnmodifiableConfig getValues() {
        return tree.unmodifiable();
    }

    /** Writes the current values to the file {@link #load} read (nothing before it). */
    public void save() {
        if (config instanceof CommentedFileConfig file) file.save();
    }

    /**
     * Stand-in for FML's config tracker: reads {@code file} (creating it), puts default and comment in place
     * of every missing or invalid value and comment, and writes the file back if anything changed.
     */
    public void load(Path file) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean changed = !Files.exists(file);
        CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build();
        data.load();
        for (ConfigValue<?> v : values) {
            if (!v.valid(data.get(v.path))) {
                data.set(v.path, v.defaultValue);
                changed = true;
            }
            changed |= comment(data, v.path, v.comment);
        }
        for (Map.Entry<List<String>, String> s : sectionComments.entrySet()) changed |= comment(data, s.getKey(), s.getValue());
        config = data;
        if (changed) data.save();
    }

    private static boolean comment(CommentedConfig data, List<String> path, String text) {
        if (text == null || text.equals(data.getComment(path))) return false;
        data.setComment(path, text);
        return true;
    }

    /** Builds a spec: sections by push/pop, a comment for the next value or section, typed values. */
    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(defaultValue, o -> defaultValue.getClass().isInstance(o)), path);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(defaultValue), path);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(defaultValue, inRange(min, max)), path);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(defaultValue, inRange(min, max)), path);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(defaultValue, inRange(min, max)), path);
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), sectionComments);
            values.forEach(v -> v.spec = spec);
            return spec;
        }

        private <V extends ConfigValue<?>> V add(V value, String path) {
            ConfigValue<?> v = value;
            v.path = new ArrayList<>(currentPath);
            v.path.addAll(Arrays.asList(path.split("\\.")));
            v.comment = comment;
            comment = null;
            values.add(v);
            return value;
        }

        private static <N extends Comparable<N>> Predicate<Object> inRange(N min, N max) {
            return o -> {
                if (!(o instanceof Number)) return false;
                @SuppressWarnings("unchecked") N n = (N) convert(min.getClass(), o);
                return n.compareTo(min) >= 0 && n.compareTo(max) <= 0;
            };
        }
    }

    /** TOML reads a whole number as Integer or Long: a value is read as the type of its default. */
    private static Object convert(Class<?> type, Object raw) {
        if (!(raw instanceof Number n)) return raw;
        if (type == Integer.class) return n.intValue();
        if (type == Long.class) return n.longValue();
        if (type == Double.class) return n.doubleValue();
        return raw;
    }

    /** One value: its path, default, comment and validity rule; reads and writes its spec's config. */
    public static class ConfigValue<T> {
        private final T defaultValue;
        private final Predicate<Object> validator;
        private List<String> path;
        private String comment;
        private ForgeConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> validator) {
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        private boolean valid(Object raw) {
            return raw != null && validator.test(raw);
        }

        public T getDefault() {
            return defaultValue;
        }

        /** The value in the config, or the default when it is missing or invalid. */
        @SuppressWarnings("unchecked")
        public T get() {
            Object raw = spec.config.get(path);
            return valid(raw) ? (T) convert(defaultValue.getClass(), raw) : defaultValue;
        }

        public void set(T value) {
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue, o -> o instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, Predicate<Object> validator) { super(defaultValue, validator); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(long defaultValue, Predicate<Object> validator) { super(defaultValue, validator); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, Predicate<Object> validator) { super(defaultValue, validator); }
    }
}
