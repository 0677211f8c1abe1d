package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.Manager.ShopManager;
import de.velvator.survivalplus.SurvivalPlus;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Ein Schild mit "[Shop]" in der ersten Zeile, dem Material in der zweiten und der Menge in der
 * dritten verkauft diese Menge zum aktuellen Shop-Preis (shop.yml).
 */
public class SignShopListener implements Listener {

    private final SurvivalPlus plugin;

    public SignShopListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    // Event: Shop-Schild erstellen (nur mit Berechtigung, nur für Items aus der shop.yml)
    @EventHandler
    public void onSignCreate(SignChangeEvent event) {
        // Case is ignored, so "[shop]" or "[SHOP]" also start a shop sign.
        if (event.getLine(0) == null || !event.getLine(0).equalsIgnoreCase("[Shop]")) return;
        Player player = event.getPlayer();
        if (!player.hasPermission("survivalplus.createshopsign")) {
            player.sendMessage(ChatColor.RED + "Du darfst keine Shop-Schilder erstellen.");
            event.setCancelled(true);
            return;
        }
        // A null second line becomes an empty string. That matches no material, so the player gets
        // the not-in-shop message.
        Material mat = Material.matchMaterial(event.getLine(1) == null ? "" : event.getLine(1));
        // The shop key is the lowercase enum name. For example, "diamond" or "Diamond" becomes
        // DIAMOND, which becomes items.diamond.
        if (mat == null || !plugin.getShopManager().getShopConfig().contains("items." + mat.name().toLowerCase())) {
            player.sendMessage(ChatColor.RED + "Dieses Item gibt es nicht im Shop.");
            event.setCancelled(true);
            return;
        }
        event.setLine(0, ChatColor.DARK_BLUE + "[Shop]");
        event.setLine(1, mat.name());
        // The amount is written back in normalized form, so "0", "abc" or an empty line all show
        // as 1.
        event.setLine(2, String.valueOf(parseAmount(event.getLine(2))));
        player.sendMessage(ChatColor.GREEN + "Shop-Schild erstellt.");
    }

    // Event: Klick auf ein Shop-Schild kauft die angegebene Menge
    @EventHandler
    public void onSignClick(PlayerInteractEvent event) {
        if (event.getClickedBlock() == null || !(event.getClickedBlock().getState() instanceof Sign sign)) return;
        // stripColor removes the DARK_BLUE prefix written at creation, so the header still
        // compares equal to "[Shop]".
        if (!ChatColor.stripColor(sign.getLine(0)).equalsIgnoreCase("[Shop]")) return;
        // The event is cancelled as soon as the sign is recognized, even if the purchase then
        // fails.
        event.setCancelled(true);

        Player player = event.getPlayer();
        Economy economy = plugin.getEconomy();
        if (economy == null) {
            player.sendMessage(ChatColor.RED + "Economy-System ist nicht verfügbar.");
            return;
        }
        Material mat = Material.matchMaterial(sign.getLine(1));
        // An unreadable material line ends the click without any message.
        if (mat == null) return;
        int amount = parseAmount(sign.getLine(2));
        String itemKey = mat.name().toLowerCase();
        ShopManager shopManager = plugin.getShopManager();
        // This is the price for the whole amount, e.g. 2.5 per item × 16 items = 40.0 coins.
        double totalPrice = shopManager.getCurrentPrice(itemKey) * amount;

        // The balance is checked before buyItem, so a player who cannot pay leaves the shop stock
        // untouched.
        if (economy.getBalance(player) < totalPrice) {
            player.sendMessage(ChatColor.RED + "Du hast nicht genug Geld! Benötigt: " + String.format("%.2f", totalPrice) + " Coins.");
            return;
        }
        if (!shopManager.buyItem(itemKey, amount)) {
            player.sendMessage(ChatColor.RED + "Nicht genügend Bestand im Shop.");
            return;
        }
        // Money is withdrawn only after buyItem has returned true.
        EconomyResponse response = economy.withdrawPlayer(player, totalPrice);
        if (!response.transactionSuccess()) {
            player.sendMessage(ChatColor.RED + "Fehler bei der Zahlung: " + response.errorMessage);
            return;
        }
        // Was nicht ins Inventar passt, fällt vor die Füße
        player.getInventory().addItem(new ItemStack(mat, amount)).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        player.sendMessage(ChatColor.GREEN + "Du hast " + amount + "x " + mat.name() + " für " + String.format("%.2f", totalPrice) + " Coins gekauft.");
    }

    // Leere oder ungültige Mengen zählen als 1
    private int parseAmount(String line) {
        try {
            // Color codes and surrounding spaces are removed before parsing, and Math.max turns 0
            // or negative values into 1. A null line throws NullPointerException; text, or a
            // number beyond the int range, throws NumberFormatException. Both are caught below.
            // Examples: "  64 " gives 64, "-3" gives 1, "abc" gives 1.
            return Math.max(1, Integer.parseInt(ChatColor.stripColor(line).trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return 1;
        }
    }
}
