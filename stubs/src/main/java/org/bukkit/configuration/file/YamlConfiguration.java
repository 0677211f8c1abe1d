// Stand-in for Bukkit's YamlConfiguration: reads and writes the sections as YAML through SnakeYAML; item stacks are kept as tagged maps.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() {
        return options;
    }

    @Override
    protected boolean copyDefaults() {
        return options.copyDefaults;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) config.load(file);
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader r = reader) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            for (int n; (n = r.read(buf)) > 0; ) sb.append(buf, 0, n);
            config.loadFromString(sb.toString());
        } catch (IOException | RuntimeException e) {
            Bukkit.getLogger().severe("Cannot load configuration from stream: " + e.getMessage());
        }
        return config;
    }

    private static Yaml yaml() {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        dump.setWidth(4096);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(dump), dump);
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object data = yaml().load(contents);
        // A top level that is not a map leaves the configuration empty without error, while Bukkit
        // throws InvalidConfigurationException for it. Comments in the text are dropped rather
        // than read into the header as Bukkit does.
        if (data instanceof Map<?, ?> m) m.forEach((k, v) -> set(String.valueOf(k), fromYaml(v)));
    }

    @SuppressWarnings("unchecked")
    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> m) {
            // Only ItemStack maps are turned back into objects here, so a tagged Location stays a
            // plain map, while Bukkit deserializes any registered type tagged with ==.
            if ("org.bukkit.inventory.ItemStack".equals(m.get(TYPE_KEY))) return ItemStack.deserialize((Map<String, Object>) m);
            Map<String, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put(String.valueOf(k), fromYaml(v)));
            return copy;
        }
        if (value instanceof List<?> l) {
            List<Object> copy = new ArrayList<>();
            for (Object o : l) copy.add(fromYaml(o));
            return copy;
        }
        return value;
    }

    @Override
    public String saveToString() {
        StringBuilder sb = new StringBuilder();
        if (options.header != null) for (String line : options.header.split("\n")) sb.append("# ").append(line).append('\n');
        Map<String, Object> data = toYaml(this);
        if (!data.isEmpty()) sb.append(yaml().dump(data));
        return sb.toString();
    }

    private static Map<String, Object> toYaml(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object v = section.get(key);
            out.put(key, v instanceof ConfigurationSection s ? toYaml(s) : toYamlValue(v));
        }
        return out;
    }

    private static Object toYamlValue(Object value) {
        if (value instanceof ItemStack stack) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(TYPE_KEY, "org.bukkit.inventory.ItemStack");
            m.putAll(stack.serialize());
            return m;
        }
        if (value instanceof List<?> l) {
            List<Object> copy = new ArrayList<>();
            for (Object o : l) copy.add(toYamlValue(o));
            return copy;
        }
        if (value instanceof Map<?, ?> m) {
            Map<Object, Object> copy = new LinkedHashMap<>();
            m.forEach((k, v) -> copy.put(k, toYamlValue(v)));
            return copy;
        }
        return value;
    }
}
