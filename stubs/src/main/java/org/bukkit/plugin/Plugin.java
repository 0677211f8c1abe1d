// Stand-in for Bukkit's Plugin: what the server and other libraries know of a plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    boolean isEnabled();

    String getName();

    Server getServer();

    void onEnable();

    void onDisable();
}
