/*
 * Sets the sender's current world to morning: a player with the day permission gets the world
 * clock set to 1000 and a confirmation, while players without it and non-player senders only get a
 * message.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DayCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public DayCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("survivalplus.day")) {
                player.sendMessage(plugin.getLangConfig().getString("no-permission", "§cDu hast keine Berechtigung!"));
                return true;
            }
            // Only the world the player stands in changes, and other worlds keep their time.
            player.getWorld().setTime(1000);
            player.sendMessage("§aEs ist jetzt Tag!");
        } else {
            sender.sendMessage("§cNur Spieler können diesen Befehl ausführen!");
        }
        return true;
    }
}
