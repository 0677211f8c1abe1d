// Stand-in for Bukkit's PluginDescriptionFile: the contents of plugin.yml, read as plain YAML (keys may hold dots).
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class PluginDescriptionFile {
    private final Map<?, ?> yml;

    public PluginDescriptionFile(Reader reader) {
        this((Map<?, ?>) new Yaml(new SafeConstructor(new LoaderOptions())).load(reader));
    }

    public PluginDescriptionFile(Map<?, ?> yml) {
        this.yml = yml;
        if (getName() == null || getMain() == null || getVersion() == null) throw new IllegalArgumentException("plugin.yml needs name, main and version");
    }

    public String getName() { return text("name"); }
    public String getMain() { return text("main"); }
    public String getVersion() { return text("version"); }

    private String text(String key) {
        Object value = yml.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** Each declared command by name, with its aliases, usage, description and permission. */
    public Map<String, Map<?, ?>> getCommands() {
        return entries("commands");
    }

    /** Each declared permission by name, with its default. */
    public Map<String, Map<?, ?>> getPermissions() {
        return entries("permissions");
    }

    private Map<String, Map<?, ?>> entries(String key) {
        Map<String, Map<?, ?>> map = new LinkedHashMap<>();
        if (yml.get(key) instanceof Map<?, ?> section) {
            section.forEach((name, value) -> map.put(String.valueOf(name), value instanceof Map<?, ?> m ? m : Map.of()));
        }
        return map;
    }
}
