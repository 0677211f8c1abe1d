// Stand-in for Bukkit's NamespacedKey: a namespace and a lower-case key.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(java.util.Locale.ROOT), key);
    }

    private NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        // Keys are lowercased but never checked for allowed characters, while Bukkit throws on an
        // invalid key.
        this.key = key.toLowerCase(java.util.Locale.ROOT);
    }

    public static NamespacedKey fromString(String string) {
        String[] parts = string.split(":", 2);
        return parts.length == 2 ? new NamespacedKey(parts[0], parts[1]) : minecraft(string);
    }

    public static NamespacedKey minecraft(String key) {
        return new NamespacedKey("minecraft", key);
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key);
    }

    @Override
    public int hashCode() {
        return (namespace + ":" + key).hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
