/*
 * Turns a chest item with a set display name into a 27-slot backpack that is stored per player in
 * a YAML file. On right-click, a chest whose display name matches the translated backpack.name
 * from the language config opens a fresh inventory filled from "<uuid>.slot<i>" entries. On close,
 * any inventory view whose title matches the translated backpack.inventory-title has all its slots
 * written back, and the whole file is saved. The two handlers are linked only by that title, so
 * both must come from the same language config.
 */
package de.velvator.survivalplus.listeners;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handhabt die Interaktion mit Rucksackfunktion.
 */
public class BackpackListener implements Listener {

    private final FileConfiguration backpackConfig;
    private final FileConfiguration langConfig;
    private final Logger logger;
    private final File backpackFile;

    public BackpackListener(FileConfiguration backpackConfig, FileConfiguration langConfig, Logger logger, File backpackFile) {
        this.backpackConfig = backpackConfig;
        this.langConfig = langConfig;
        this.logger = logger;
        this.backpackFile = backpackFile;
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        // Uses the action's enum name, so both RIGHT_CLICK_AIR and RIGHT_CLICK_BLOCK pass, while
        // left clicks and physical actions do not.
        if (!event.hasItem() || !event.getAction().toString().contains("RIGHT")) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || item.getType() != Material.CHEST) {
            logger.fine("Kein Rucksack-Item: " + (item != null ? item.getType() : "null"));
            return;
        }

        if (!item.hasItemMeta()) {
            logger.fine("Item hat kein ItemMeta: " + item.getType());
            return;
        }

        ItemMeta meta = item.getItemMeta();

        if (!meta.hasDisplayName()) {
            logger.fine("Item hat keinen Display-Namen: " + item.getType());
            return;
        }

        String expectedName = ChatColor.translateAlternateColorCodes('&',
                langConfig.getString("backpack.name", "&eRucksack"));
        // The name must match exactly, including colour codes, after & codes are translated. A
        // plain chest renamed with different colours does not open a backpack.
        if (!meta.getDisplayName().equals(expectedName)) {
            logger.fine("Item hat falschen Namen: " + meta.getDisplayName() + ", erwartet: " + expectedName);
            return;
        }

        // Cancelled before opening, so the chest is not placed or used normally.
        event.setCancelled(true);

        UUID uuid = player.getUniqueId();

        String inventoryTitle = ChatColor.translateAlternateColorCodes('&',
                langConfig.getString("backpack.inventory-title", "&eDein Rucksack"));
        Inventory backpackInv = Bukkit.createInventory(null, 27, inventoryTitle);

        logger.info("Öffne Rucksack-Inventar für Spieler " + player.getName() + " (" + uuid + ")");

        for (int i = 0; i < 27; i++) {
            String path = uuid.toString() + ".slot" + i;
            // Slots with no entry stay empty, so a new player gets an empty backpack.
            if (backpackConfig.contains(path)) {
                backpackInv.setItem(i, backpackConfig.getItemStack(path));
            }
        }

        player.openInventory(backpackInv);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        String expectedTitle = ChatColor.translateAlternateColorCodes('&',
                langConfig.getString("backpack.inventory-title", "&eDein Rucksack"));
        // The view is matched by title only, which is the same string used when the backpack was
        // opened.
        if (!event.getView().getTitle().equals(expectedTitle)) return;

        Player player = (Player) event.getPlayer();
        UUID uuid = player.getUniqueId();
        Inventory inv = event.getInventory();

        logger.info("Speichere Rucksack-Inventar für Spieler " + player.getName() + " (" + uuid + ")");

        for (int i = 0; i < inv.getSize(); i++) {
            String path = uuid.toString() + ".slot" + i;
            ItemStack item = inv.getItem(i);
            // Empty slots pass null, which removes the key in Bukkit configurations, so the
            // contains check on opening then skips that slot.
            backpackConfig.set(path, item);
        }

        try {
            // Stelle sicher, dass die Datei existiert
            if (!backpackFile.exists()) {
                backpackFile.createNewFile();
                logger.info("backpacks.yml wurde erstellt.");
            }
            // Saves the whole shared configuration, which writes out every player's backpack, not
            // only this one.
            backpackConfig.save(backpackFile);
            logger.info("Rucksack-Inventar gespeichert für " + player.getName());
        } catch (IOException e) {
            player.sendMessage(ChatColor.RED + "Fehler beim Speichern deines Rucksacks.");
            logger.severe("Fehler beim Speichern der backpacks.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
