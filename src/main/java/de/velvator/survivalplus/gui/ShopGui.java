/*
 * Builds a 27-slot chest titled Shop for one player and opens it. It lists each key under items
 * that names a Material as three stacks of 64, 16 and 1, with stock and prices from ShopManager.
 * Left and right clicks become purchases and sales through a Vault Economy. Clicks are only
 * handled while the instance is registered as a Listener, and it unregisters itself once its
 * inventory is closed and not reopened. Every click by this player in a view titled Shop is
 * cancelled, so items cannot be taken out directly.
 */
package de.velvator.survivalplus.gui;

import de.velvator.survivalplus.Manager.ShopManager;
import de.velvator.survivalplus.SurvivalPlus;

import java.util.Arrays;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopGui implements Listener {

    private final ShopManager shopManager;
    private final Player player;
    private Inventory inv;
    private final SurvivalPlus plugin;
    private final Economy economy;

    public ShopGui(SurvivalPlus plugin, Player player, ShopManager shopManager) {
        this.plugin = plugin;
        this.player = player;
        this.shopManager = shopManager;
        this.economy = plugin.getEconomy();

        createInventory();
    }

    private void createInventory() {
        // Created before the empty check, so getInventory does not return null even when the shop
        // is empty.
        inv = Bukkit.createInventory(null, 27, "Shop");

        if (shopManager.getShopConfig().getConfigurationSection("items") == null) {
            player.sendMessage(ChatColor.RED + "Der Shop ist momentan leer.");
            return;
        }

        // getKeys(false) takes only the direct children of items.
        for (String itemKey : shopManager.getShopConfig().getConfigurationSection("items").getKeys(false)) {
            Material mat = getMaterialFromKey(itemKey);
            // Keys that are not Material names, compared in upper case, are skipped without a
            // message.
            if (mat == null)
                continue;

            // Three slots per item means only nine items fit in 27 slots; stacks of later items
            // find no free slot and are not shown.
            addShopItem(itemKey, mat, 64);
            addShopItem(itemKey, mat, 16);
            addShopItem(itemKey, mat, 1);
        }

        player.openInventory(inv);
    }

    private Material getMaterialFromKey(String key) {
        try {
            return Material.valueOf(key.toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void addShopItem(String itemKey, Material material, int amount) {
        double pricePerUnit = shopManager.getCurrentPrice(itemKey);
        int currentStock = shopManager.getStock(itemKey);
        // Example: a unit price of 2.50 and 16 items give 40.00.
        double totalPrice = pricePerUnit * amount;

        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ChatColor.GREEN + String.valueOf(amount) + "x " + material.name());
            meta.setLore(Arrays.asList(
                    ChatColor.GRAY + "Lagerbestand: " + ChatColor.YELLOW + currentStock,
                    ChatColor.YELLOW + "Preis pro Stück: " + String.format("%.2f", pricePerUnit),
                    ChatColor.YELLOW + "Gesamtpreis: " + String.format("%.2f", totalPrice),
                    "",
                    ChatColor.GREEN + "Linksklick zum Kaufen",
                    ChatColor.RED + "Rechtsklick zum Verkaufen"));
            item.setItemMeta(meta);
        }

        // The stack goes into the first empty slot; when none is free it is left out without
        // notice.
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) == null) {
                inv.setItem(i, item);
                break;
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!e.getView().getTitle().equals("Shop"))
            return;
        if (e.getClickedInventory() == null)
            return;
        // Each open shop has its own listener, so only the clicks of this instance's player are
        // handled.
        if (!e.getWhoClicked().equals(player))
            return;

        // Cancelled before the inventory check, so clicks in the player's own inventory below the
        // shop are blocked too.
        e.setCancelled(true);
        // Only the shop's own stacks trade; a click in the player's inventory does nothing.
        if (e.getClickedInventory() != inv)
            return;

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR)
            return;

        if (economy == null) {
            player.sendMessage(ChatColor.RED + "Das Economy-System ist aktuell nicht verfügbar.");
            player.closeInventory();
            return;
        }

        int amount = clicked.getAmount();
        Material mat = clicked.getType();
        // Prices and stock are looked up by the lower-case material name, e.g. DIAMOND becomes
        // diamond, rather than by the config key as written.
        String itemKey = mat.name().toLowerCase();

        if (e.isLeftClick()) {
            double totalPrice = shopManager.getCurrentPrice(itemKey) * amount;

            // The balance is checked before stock is taken, so a player without enough money
            // leaves the stock unchanged.
            if (economy.getBalance(player) < totalPrice) {
                player.sendMessage(ChatColor.RED + "Du hast nicht genug Geld! Benötigt: " +
                        String.format("%.2f", totalPrice) + " Coins.");
                return;
            }

            // A false result is reported to the player as too little stock in the shop.
            if (!shopManager.buyItem(itemKey, amount)) {
                player.sendMessage(ChatColor.RED + "Nicht genügend Bestand im Shop.");
                return;
            }

            // Money is withdrawn only after the stock is taken.
            EconomyResponse response = economy.withdrawPlayer(player, totalPrice);
            if (!response.transactionSuccess()) {
                player.sendMessage(ChatColor.RED + "Fehler bei der Zahlung: " + response.errorMessage);
                return;
            }

            // What does not fit is dropped at the player's feet.
            player.getInventory().addItem(new ItemStack(mat, amount)).values()
                    .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

            player.sendMessage(ChatColor.GREEN + "Du hast " + amount + "x " + mat.name() +
                    " für " + String.format("%.2f", totalPrice) + " Coins gekauft.");

        } else if (e.isRightClick()) {
            // containsAtLeast counts all stacks of the material, so the amount may be spread over
            // several slots.
            if (!player.getInventory().containsAtLeast(new ItemStack(mat), amount)) {
                player.sendMessage(ChatColor.RED + "Du hast nicht genug Items zum Verkaufen.");
                return;
            }

            // The per-unit price is the same one used for buying, times the size of the clicked
            // stack.
            double sellPrice = shopManager.getCurrentPrice(itemKey) * amount;

            player.getInventory().removeItem(new ItemStack(mat, amount));
            shopManager.sellItem(itemKey, amount);

            EconomyResponse response = economy.depositPlayer(player, sellPrice);
            if (!response.transactionSuccess()) {
                // A failed payout puts the removed items back into the player's inventory.
                player.getInventory().addItem(new ItemStack(mat, amount));
                player.sendMessage(ChatColor.RED + "Fehler bei der Auszahlung: " + response.errorMessage);
                return;
            }

            player.sendMessage(ChatColor.GREEN + "Du hast " + amount + "x " + mat.name() +
                    " für " + String.format("%.2f", sellPrice) + " Coins verkauft.");
        }

        // Each successful trade ends by refreshing and closing the shop, so one opening gives one
        // trade; failures return early and leave it open.
        player.updateInventory();
        player.closeInventory();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        // Only this instance's player closing a Shop view counts.
        if (e.getView().getTitle().equals("Shop") && e.getPlayer().equals(player)) {
            // One tick later, unless the player has this shop open again (ShopCommand reopens it
            // right after building it), so no closed shop keeps trading on later clicks.
            Bukkit.getScheduler().runTask(plugin, () -> {
                if (player.getOpenInventory().getTopInventory() != inv) HandlerList.unregisterAll(this);
            });
        }
    }

    /**
     * Returns the chest built in the constructor, whether or not it holds any items.
     */
    public Inventory getInventory() {
        return inv;
    }
}
