/*
 * Writes a fixed five-line banner with the plugin's version to the server log.
 */
package de.velvator.survivalplus.util;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.Arrays;
import java.util.List;

public class BannerManager {

    private final SurvivalPlus plugin;

    public BannerManager(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    public void displayConsoleBanner() {
        String version = plugin.getDescription().getVersion();
        List<String> banner = Arrays.asList(
            "******************************",
            "*    SurvivalPlus " + version + "      *",
            "*                            *",
            "*        A_Coder             *",
            "******************************"
        );
        // Each line goes out as its own info record, so every line carries the logger's prefix.
        for (String line : banner) {
            plugin.getLogger().info(line);
        }
    }
}
