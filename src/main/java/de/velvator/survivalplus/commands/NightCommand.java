/*
 * Lets a player with the survivalplus.night permission set the time of their current world to
 * 13000 and confirms it in chat, while console senders are refused.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NightCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public NightCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cNur Spieler können diesen Befehl ausführen!");
            return true;
        }

        if (!player.hasPermission("survivalplus.night")) {
            // The refusal text comes from the plugin's language config under no-permission, with
            // the built-in German text used when that key is missing.
            player.sendMessage(plugin.getLangConfig().getString("no-permission", "§cDu hast keine Berechtigung!"));
            return true;
        }

        // Only the sender's current world changes, and other worlds keep their time.
        player.getWorld().setTime(13000);
        player.sendMessage("§aEs ist jetzt Nacht!");

        return true;
    }
}
