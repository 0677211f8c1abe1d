// Stand-in for Bukkit's ConfigurationSection: a section of dotted paths over nested sections, with defaults.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;

    protected ConfigurationSection() {
        this.root = this;
        this.path = "";
    }

    protected ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The section the root's defaults hold at this section's path, or null. */
    protected ConfigurationSection getDefaultSection() {
        ConfigurationSection defaults = root.getDefaults();
        if (defaults == null || defaults == this) return null;
        return path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
    }

    public ConfigurationSection getDefaults() {
        return null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection def = getDefaultSection();
        if (def != null && root.copyDefaults()) keys.addAll(def.getKeys(deep));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection s) {
                for (String k : s.getKeys(true)) keys.add(e.getKey() + "." + k);
            }
        }
        return keys;
    }

    protected boolean copyDefaults() {
        return false;
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, get(key));
        return values;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object sub = map.get(path.substring(0, dot));
        return sub instanceof ConfigurationSection s ? s.getOwn(path.substring(dot + 1)) : null;
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        Object own = getOwn(path);
        if (own != null) return own;
        // Defaults are read here even when a def is passed, ahead of that def, while Bukkit's get
        // with a def returns that def for a missing key.
        ConfigurationSection defaults = getDefaultSection();
        Object fromDefaults = defaults == null ? null : defaults.get(path);
        return fromDefaults != null ? fromDefaults : def;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            Object sub = map.get(head);
            if (!(sub instanceof ConfigurationSection)) {
                if (value == null) return;
                sub = createSection(head);
            }
            ((ConfigurationSection) sub).set(path.substring(dot + 1), value);
            return;
        }
        if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> m) {
            createSection(path, m);
        } else if (value instanceof ConfigurationSection s) {
            createSection(path, s.getValues(false));
        } else {
            map.put(path, value);
        }
    }

    public void addDefault(String path, Object value) {
        if (!isSet(path)) set(path, value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            Object parent = get(path.substring(0, dot));
            ConfigurationSection p = parent instanceof ConfigurationSection s && s.root == root ? s : createSection(path.substring(0, dot));
            return p.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, this.path.isEmpty() ? path : this.path + "." + path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        values.forEach((k, v) -> section.set(String.valueOf(k), v));
        return section;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object own = getOwn(path);
        if (own instanceof ConfigurationSection s) return s;
        if (own != null) return null;
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object v = get(path, def);
        // A section gives def here, while Bukkit's getString returns the section's toString text.
        return v == null || v instanceof ConfigurationSection ? def : String.valueOf(v);
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        // A text value is parsed here, so "5.9" gives 5, while Bukkit returns def for any value
        // that is not a Number.
        return get(path, def) instanceof Number n ? n.intValue() : parse(path, def).intValue();
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : parse(path, def).longValue();
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : parse(path, def).doubleValue();
    }

    private Number parse(String path, Number def) {
        try {
            return Double.valueOf(String.valueOf(get(path)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o != null && !(o instanceof Map)) list.add(String.valueOf(o));
        return list;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> l) for (Object o : l) if (o instanceof Map<?, ?> m) list.add(m);
        return list;
    }

    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack s ? s : null;
    }
}
