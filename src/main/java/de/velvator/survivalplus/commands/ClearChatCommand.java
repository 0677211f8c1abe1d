/*
 * Pushes old chat out of view by sending 100 blank lines to each online player, then broadcasts
 * who cleared it. Any sender, the console included, may run it.
 */
package de.velvator.survivalplus.commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /clearchat schiebt den Chat aller Spieler mit Leerzeilen weg.
 */
public class ClearChatCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (int i = 0; i < 100; i++) {
                player.sendMessage(" ");
            }
        }
        // The broadcast comes after the blank lines, so it is the last line players see.
        Bukkit.broadcastMessage(ChatColor.GREEN + "Der Chat wurde von " + sender.getName() + " geleert.");
        return true;
    }
}
