/*
 * Keeps a price table for shop items in shop.yml, copied from the plugin's bundled default when
 * the file is missing. Each buy multiplies an item's current price by the buy multiplier and each
 * sell by the sell multiplier, both read from the main config, so prices drift with trading: from
 * 100 with the defaults 1.05 and 0.95, a buy gives 105 and a following sell 99.75. Every write
 * method saves the file at once.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ShopManager {

    private final SurvivalPlus plugin;
    private final File shopFile;
    private final FileConfiguration shopConfig;

    // Multiplikatoren
    private double buyMultiplier;
    private double sellMultiplier;

    public ShopManager(SurvivalPlus plugin) {
        this.plugin = plugin;

        shopFile = new File(plugin.getDataFolder(), "shop.yml");
        if (!shopFile.exists()) {
            plugin.saveResource("shop.yml", false);
        }
        shopConfig = YamlConfiguration.loadConfiguration(shopFile);

        loadMultipliers();
    }

    // ==================================================
    // Multiplikatoren aus der Config laden
    // ==================================================
    public void loadMultipliers() {
        // Calling this again re-reads both values, so later buy and sell calls use them.
        buyMultiplier = plugin.getConfig().getDouble("economy.buy-multiplier", 1.05);
        sellMultiplier = plugin.getConfig().getDouble("economy.sell-multiplier", 0.95);
        plugin.getLogger().info("Shop-Multiplikatoren geladen: Buy=" + buyMultiplier + ", Sell=" + sellMultiplier);
    }

    // ==================================================
    // Shop Methoden
    // ==================================================
    public double getCurrentPrice(String itemKey) {
        return shopConfig.getDouble("items." + itemKey + ".current-price", 0);
    }

    public int getStock(String itemKey) {
        return shopConfig.getInt("items." + itemKey + ".stock", 0);
    }

    public boolean buyItem(String itemKey, int amount) {
        double currentPrice = shopConfig.getDouble("items." + itemKey + ".current-price", 0);

        // A current price of 0 counts as unset and falls back to base-price, or 100 if that is
        // missing too.
        if (currentPrice == 0) {
            currentPrice = shopConfig.getDouble("items." + itemKey + ".base-price", 100);
        }

        // Preis anpassen: Kaufen erhöht Preis
        double newPrice = currentPrice * buyMultiplier;
        shopConfig.set("items." + itemKey + ".current-price", newPrice);

        saveShop();
        // Returns true in every case.
        return true;
    }

    public boolean sellItem(String itemKey, int amount) {
        double currentPrice = shopConfig.getDouble("items." + itemKey + ".current-price", 0);

        if (currentPrice == 0) {
            currentPrice = shopConfig.getDouble("items." + itemKey + ".base-price", 100);
        }

        // Preis anpassen: Verkaufen senkt Preis
        double newPrice = currentPrice * sellMultiplier;
        // Only the price moves; the example 105 * 0.95 = 99.75 shows the drift.
        shopConfig.set("items." + itemKey + ".current-price", newPrice);

        saveShop();
        return true;
    }

    // ==================================================
    // Items hinzufügen / aktualisieren
    // ==================================================
    public void addOrUpdateItem(String itemKey, double basePrice, int stock) {
        shopConfig.set("items." + itemKey + ".base-price", basePrice);
        shopConfig.set("items." + itemKey + ".stock", stock);
        // An existing current price is kept, so changing base price or stock does not reset the
        // price drift.
        if (!shopConfig.contains("items." + itemKey + ".current-price")) {
            shopConfig.set("items." + itemKey + ".current-price", basePrice);
        }
        saveShop();
    }

    private void saveShop() {
        try {
            shopConfig.save(shopFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von shop.yml");
            e.printStackTrace();
        }
    }

    // ==================================================
    // ShopConfig Getter
    // ==================================================
    public FileConfiguration getShopConfig() {
        // Returns the live configuration; edits made through it reach the file only when one of
        // the saving methods here runs next.
        return shopConfig;
    }
}
