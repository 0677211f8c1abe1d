// Stand-in for Bukkit's Enchantment: a named enchantment looked up by name or key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    static {
        // Only these eleven enchantments exist here, unlike Bukkit, so any other name or key gives
        // null.
        for (String name : new String[]{"EFFICIENCY", "FORTUNE", "UNBREAKING", "SHARPNESS", "PROTECTION", "SILK_TOUCH", "LOOTING", "MENDING", "POWER", "LURE", "LUCK_OF_THE_SEA"}) {
            BY_NAME.put(name, new Enchantment(name));
        }
    }

    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_NAME.get(key.getKey().toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return name;
    }
}
