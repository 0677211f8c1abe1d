/*
 * Goes through the armor stands of all loaded worlds and lists each one tagged debugArmorStand
 * with its world name and block coordinates. It ends with the total, which also goes to the debug
 * log with the sender's name. Stands without the tag are skipped and not counted.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;

/**
 * /showarmorstands listet die Debug-ArmorStands (Tag debugArmorStand) mit ihrer Position.
 */
public class ShowArmorStandsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public ShowArmorStandsCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (ArmorStand stand : world.getEntitiesByClass(ArmorStand.class)) {
                // The tag must match exactly, including letter case.
                if (!stand.getScoreboardTags().contains("debugArmorStand")) continue;
                Location loc = stand.getLocation();
                sender.sendMessage(ChatColor.YELLOW + "- " + world.getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ());
                count++;
            }
        }
        sender.sendMessage(ChatColor.GREEN + "Debug-ArmorStands: " + count);
        plugin.logDebug(sender.getName() + " hat " + count + " Debug-ArmorStands angezeigt bekommen.");
        return true;
    }
}
