/*
 * Renames the item in the player's main hand. All arguments are joined into one name, & colour
 * codes become section-sign codes, and the result is set as the item's display name. Replies use
 * texts from plugin.getMessage with a chat colour in front.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemRenameCommand implements CommandExecutor {
    private final SurvivalPlus plugin;

    public ItemRenameCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + plugin.getMessage("ir.only-player"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("survivalplus.itemrename")) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("ir.no-permission"));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("ir.no-name"));
            player.sendMessage(ChatColor.YELLOW + plugin.getMessage("ir.usage"));
            return true;
        }

        ItemStack item = player.getInventory().getItemInMainHand();
        if (item == null || item.getType().isAir()) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("ir.no-item"));
            return true;
        }

        // Sammle alle Argumente zu einem String
        StringBuilder newNameBuilder = new StringBuilder();
        // Appending a space after each argument and trimming afterwards leaves single spaces
        // between words, so "/ir &cFire Sword" gives "&cFire Sword" and then "§cFire Sword".
        for (String arg : args) {
            newNameBuilder.append(arg).append(" ");
        }
        String newName = newNameBuilder.toString().trim();

        // Übersetze Farbcodes
        newName = ChatColor.translateAlternateColorCodes('&', newName);

        ItemMeta meta = item.getItemMeta();
        // An item type without meta gives null here, and the item keeps its name.
        if (meta == null) {
            player.sendMessage(ChatColor.RED + plugin.getMessage("ir.cant-rename"));
            return true;
        }

        meta.setDisplayName(newName);
        // getItemMeta hands out a copy, so the changed meta has to be set back on the stack before
        // the new name takes effect.
        item.setItemMeta(meta);

        player.sendMessage(ChatColor.GREEN + plugin.getMessage("ir.success").replace("{name}", newName));
        return true;
    }
}
