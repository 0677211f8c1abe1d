/*
 * Opens a crafting table view for the player without needing a real crafting table block.
 */
package de.velvator.survivalplus.commands;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /workbench öffnet eine Werkbank.
 */
public class WorkbenchCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Dieser Befehl ist nur für Spieler!");
            return true;
        }
        // A null location means the player's own location, and force true opens the view even
        // though no crafting table stands there.
        player.openWorkbench(null, true);
        return true;
    }
}
