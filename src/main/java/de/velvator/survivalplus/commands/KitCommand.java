/*
 * Gives the player who runs it the items listed under first-join-kit.items in the plugin config,
 * reading the list again on every call. Each entry is parsed into a material, an amount and an
 * optional display name; unknown materials are reported and skipped.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class KitCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public KitCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            FileConfiguration config = plugin.getConfig();
            List<String> kitItems = config.getStringList("first-join-kit.items");

            for (String itemString : kitItems) {
                // Entries use the form "material,amount,name". For example, "diamond_sword, 2,
                // Starter" gives DIAMOND_SWORD, 2 and " Starter"; the name isn't trimmed, so its
                // leading space stays. Parts after a third comma are ignored.
                String[] itemParts = itemString.split(",");
                String materialName = itemParts[0].trim().toUpperCase();
                // A non-numeric amount throws NumberFormatException, which ends the loop partway
                // through the kit.
                int amount = itemParts.length > 1 ? Integer.parseInt(itemParts[1].trim()) : 1;
                String displayName = itemParts.length > 2 ? itemParts[2] : "";

                // getMaterial returns null for names that aren't a Material constant, which leads
                // to the skip below.
                Material material = Material.getMaterial(materialName);
                if (material == null) {
                    player.sendMessage("Unbekanntes Item: " + materialName);
                    continue;
                }

                ItemStack item = new ItemStack(material, amount);
                ItemMeta meta = item.getItemMeta();
                if (meta != null && !displayName.isEmpty()) {
                    meta.setDisplayName(displayName);
                }
                item.setItemMeta(meta);
                // addItem returns the items that didn't fit; they are not used here, so a full
                // inventory loses them.
                player.getInventory().addItem(item);
            }

            player.sendMessage("Du hast dein Kit erhalten!");
            return true;
        }
        // Returning false for non-players makes Bukkit send the command's usage message.
        return false;
    }
}
