/*
 * Opens an anvil view titled Amboss for the sending player. Console senders get a fixed red text
 * instead of a language-file message.
 */
package de.velvator.survivalplus.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.MenuType;

/**
 * /anvil öffnet einen Amboss.
 */
public class AnvilCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Dieser Befehl ist nur für Spieler!");
            return true;
        }
        player.openInventory(MenuType.ANVIL.create(player, "Amboss"));
        return true;
    }
}
