// Stand-in for Bukkit's HandlerList: unregisters a plugin's or a listener's handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Plugin plugin) {
        Bukkit.getPluginManager().unregister(h -> h.plugin() == plugin);
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregister(h -> h.listener() == listener);
    }
}
