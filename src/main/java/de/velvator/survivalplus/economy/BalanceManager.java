/*
 * Keeps balances per player UUID in balances.yml, loaded once in the constructor and held in
 * memory as a YAML config. Reads return 0.0 for unknown players. Each setBalance writes the whole
 * file at once. getAllBalances builds a fresh map from the top-level keys.
 */
package de.velvator.survivalplus.economy;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Kontostände der eigenen Economy je Spieler-UUID in balances.yml. Jede Änderung wird sofort
 * gespeichert, da onDisable nichts davon sichert.
 */
public class BalanceManager {

    private final SurvivalPlus plugin;
    private final File balancesFile;
    private final FileConfiguration balancesConfig;

    public BalanceManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.balancesFile = new File(plugin.getDataFolder(), "balances.yml");
        // loadConfiguration gives an empty config when the file does not exist yet, so every
        // player starts at 0.0.
        this.balancesConfig = YamlConfiguration.loadConfiguration(balancesFile);
    }

    public double getBalance(UUID uuid) {
        return balancesConfig.getDouble(uuid.toString(), 0.0);
    }

    public void setBalance(UUID uuid, double amount) {
        balancesConfig.set(uuid.toString(), amount);
        try {
            balancesConfig.save(balancesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von balances.yml: " + e.getMessage());
        }
    }

    public Map<UUID, Double> getAllBalances() {
        Map<UUID, Double> balances = new HashMap<>();
        for (String key : balancesConfig.getKeys(false)) {
            // UUID.fromString throws on any key that is not a UUID, so the file must contain only
            // UUID keys at the top level.
            balances.put(UUID.fromString(key), balancesConfig.getDouble(key));
        }
        return balances;
    }
}
