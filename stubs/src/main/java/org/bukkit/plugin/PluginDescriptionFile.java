// Stand-in for Bukkit's PluginDescriptionFile: the contents of plugin.yml.
package org.bukkit.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yml;

    public PluginDescriptionFile(YamlConfiguration yml) {
        this.yml = yml;
        if (getName() == null || getMain() == null || getVersion() == null) throw new IllegalArgumentException("plugin.yml needs name, main and version");
    }

    public String getName() { return yml.getString("name"); }
    public String getMain() { return yml.getString("main"); }
    public String getVersion() { return yml.getString("version"); }

    /** Each declared command by name, with its aliases, usage, description and permission. */
    public Map<String, ConfigurationSection> getCommands() {
        return sections("commands");
    }

    /** Each declared permission by name, with its default. */
    public Map<String, ConfigurationSection> getPermissions() {
        return sections("permissions");
    }

    private Map<String, ConfigurationSection> sections(String key) {
        Map<String, ConfigurationSection> map = new LinkedHashMap<>();
        ConfigurationSection section = yml.getConfigurationSection(key);
        if (section != null) {
            for (String name : section.getKeys(false)) {
                ConfigurationSection s = section.getConfigurationSection(name);
                map.put(name, s != null ? s : section.createSection(name));
            }
        }
        return map;
    }
}
