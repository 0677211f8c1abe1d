/*
 * Handles the /shop command for players: with no argument or "gui" it opens a shop inventory, and
 * with "add" it sells items from the player's inventory to the server. The add path checks
 * permission, argument count, the Vault economy, the material and the numbers in that order. It
 * then removes the items, pays price times amount and, if the payout succeeds, raises the
 * ShopManager stock for the lower-cased material name. If the payout fails, the removed items are
 * handed back, so the inventory and the balance stay in step.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.ShopManager;
import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.gui.ShopGui;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ShopCommand implements CommandExecutor {
    private final SurvivalPlus plugin;
    private final ShopManager shopManager;

    public ShopCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
        // The manager is read once here, so the plugin has to have created it before this command
        // is constructed.
        this.shopManager = plugin.getShopManager();
    }

    /**
     * Prefixes the key with "shop.", so getMessage("only-players") reads the "shop.only-players"
     * entry.
     */
    private String getMessage(String key) {
        return plugin.getMessage("shop." + key);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(getMessage("only-players"));
            return true;
        }

        // An empty argument list counts as "gui"; each call creates a new ShopGui and registers it
        // as a listener before opening its inventory.
        if (args.length == 0 || args[0].equalsIgnoreCase("gui")) {
            ShopGui shopGui = new ShopGui(plugin, player, shopManager);
            Bukkit.getPluginManager().registerEvents(shopGui, plugin);
            player.openInventory(shopGui.getInventory());
            return true;
        } else if (args[0].equalsIgnoreCase("add")) {
            if (!player.hasPermission("survivalplus.shop.add")) {
                sender.sendMessage(ChatColor.RED + "Keine Berechtigung!");
                return true;
            }
            if (args.length < 4) {
                sender.sendMessage(ChatColor.RED + "Falsche Benutzung!");
                sender.sendMessage(ChatColor.GRAY + "/shop add <Material> <Preis> <Bestand>");
                return true;
            }

            Economy economy = plugin.getEconomy();
            if (economy == null) {
                sender.sendMessage(ChatColor.RED + "Vault Economy ist nicht verfügbar!");
                return true;
            }

            String materialName = args[1];
            String priceStr = args[2];
            String amountStr = args[3];

            // matchMaterial ignores case, so "diamond" and "DIAMOND" both resolve to the same
            // material.
            Material mat = Material.matchMaterial(materialName);
            if (mat == null) {
                sender.sendMessage(ChatColor.RED + "Das Material '" + materialName + "' wurde nicht gefunden!");
                return true;
            }

            double price;
            int amount;
            try {
                price = Double.parseDouble(priceStr);
                amount = Integer.parseInt(amountStr);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Ungültige Preis- oder Bestandszahl! Beispiel: /shop add Diamond 20 64");
                return true;
            }

            // A price of zero is accepted, while an amount of zero or less is rejected; the
            // isFinite check turns away NaN and infinity, which parseDouble can return.
            if (amount <= 0 || price < 0 || !Double.isFinite(price)) {
                sender.sendMessage(ChatColor.RED + "Menge und Preis müssen positiv sein.");
                return true;
            }

            // Prüfe und ziehe Items vom Spieler ab
            int hasAmount = countItems(player.getInventory(), mat);
            // Only storage slots are counted, so armour and offhand items do not count toward the
            // amount.
            if (hasAmount < amount) {
                sender.sendMessage(ChatColor.RED + "Du hast nicht genug Items! (Benötigt: " + amount + ", Vorhanden: " + hasAmount + ")");
                return true;
            }

            // The items are taken before the deposit, so a failed payout below can return exactly
            // this stack.
            player.getInventory().removeItem(new ItemStack(mat, amount));
            player.updateInventory();

            // The price is per item: "/shop add Diamond 20 64" pays 20 × 64 = 1280.00 coins.
            double totalCost = price * amount;
            EconomyResponse response = economy.depositPlayer(player, totalCost);
            if (response.transactionSuccess()) {
                sender.sendMessage(ChatColor.GREEN + "Du hast " + amount + " " + mat.name() + " für " + String.format("%.2f", totalCost) + " Coins an den Server verkauft!");
                // Shop-Item hinzufügen oder Bestand erhöhen
                String itemKey = mat.name().toLowerCase();
                // The key is the lower-cased material name, such as "diamond"; the stored price is
                // replaced by the new one and the stock grows by the sold amount, so selling 64 on
                // top of 10 gives 74.
                shopManager.addOrUpdateItem(itemKey, price, shopManager.getStock(itemKey) + amount);
            } else {
                // Rückerstattung der Items wenn Auszahlung fehlgeschlagen ist
                player.getInventory().addItem(new ItemStack(mat, amount));
                player.updateInventory();
                sender.sendMessage(ChatColor.RED + "Fehler bei der Auszahlung: " + response.errorMessage);
            }
            return true;
        } else {
            sender.sendMessage(ChatColor.RED + "Unbekannter Befehl! Benutze /shop [add|gui]");
            return true;
        }
    }

    /**
     * Adds up the stack sizes of each storage slot holding the material and skips empty (null)
     * slots; stacks of 64 and 12 give 76.
     */
    private int countItems(PlayerInventory inv, Material mat) {
        int count = 0;
        for (ItemStack item : inv.getStorageContents()) {
            if (item != null && item.getType() == mat) {
                count += item.getAmount();
            }
        }
        return count;
    }
}
