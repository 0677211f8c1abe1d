/*
 * Stores per-player counters (playtime seconds, kills, deaths, blocks broken and placed) in
 * stats.yml under "<uuid>.<stat>", copying the bundled default file when it is missing. The add
 * methods change only the in-memory configuration, and nothing reaches disk until saveStats is
 * called. Getters return 0 for a player with no stored value.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class StatsManager {

    private final SurvivalPlus plugin;
    private File statsFile;
    private FileConfiguration statsConfig;

    public StatsManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        createStatsFile();
    }

    // ==================================================
    // Dateierstellung
    // ==================================================
    private void createStatsFile() {
        statsFile = new File(plugin.getDataFolder(), "stats.yml");

        if (!statsFile.exists()) {
            plugin.saveResource("stats.yml", false); // Datei aus Plugin-Ressource ins Datenverzeichnis kopieren
        }

        statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }

    // ==================================================
    // Speichern
    // ==================================================
    public void saveStats() {
        // On failure only the message is logged; the in-memory counters are kept, so a later call
        // can write them again.
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern der stats.yml: " + e.getMessage());
        }
    }

    // ==================================================
    // Statistiken erhöhen
    // ==================================================
    public void addPlayTime(UUID playerUUID, long seconds) {
        // Read, add, write: a missing value counts as 0, so a stored 120 followed by
        // addPlayTime(uuid, 30) gives 150.
        long current = statsConfig.getLong(playerUUID + ".playtime", 0);
        statsConfig.set(playerUUID + ".playtime", current + seconds);
    }

    public void addKills(UUID playerUUID, int amount) {
        // Values are int, so a sum past Integer.MAX_VALUE wraps to a negative number, and a
        // negative amount lowers the counter.
        int current = statsConfig.getInt(playerUUID + ".kills", 0);
        statsConfig.set(playerUUID + ".kills", current + amount);
    }

    public void addDeaths(UUID playerUUID, int amount) {
        int current = statsConfig.getInt(playerUUID + ".deaths", 0);
        statsConfig.set(playerUUID + ".deaths", current + amount);
    }

    public void addBlocksBroken(UUID playerUUID, int amount) {
        int current = statsConfig.getInt(playerUUID + ".blocks_broken", 0);
        statsConfig.set(playerUUID + ".blocks_broken", current + amount);
    }

    public void addBlocksPlaced(UUID playerUUID, int amount) {
        int current = statsConfig.getInt(playerUUID + ".blocks_placed", 0);
        statsConfig.set(playerUUID + ".blocks_placed", current + amount);
    }

    // ==================================================
    // Statistiken abrufen
    // ==================================================
    public long getPlayTime(UUID playerUUID) {
        // Each getter returns 0 when the player or the stat is absent.
        return statsConfig.getLong(playerUUID + ".playtime", 0);
    }

    public int getKills(UUID playerUUID) {
        return statsConfig.getInt(playerUUID + ".kills", 0);
    }

    public int getDeaths(UUID playerUUID) {
        return statsConfig.getInt(playerUUID + ".deaths", 0);
    }

    public int getBlocksBroken(UUID playerUUID) {
        return statsConfig.getInt(playerUUID + ".blocks_broken", 0);
    }

    public int getBlocksPlaced(UUID playerUUID) {
        return statsConfig.getInt(playerUUID + ".blocks_placed", 0);
    }
}
