/*
 * Deletes one of the calling player's warps by name through the warp manager and tells the player
 * whether anything was removed. Only the first argument is read, so any words after the name are
 * ignored.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.WarpManager;
import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelWarpCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final WarpManager warpManager;

    public DelWarpCommand(SurvivalPlus plugin, WarpManager warpManager) {
        this.plugin = plugin;
        this.warpManager = warpManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("warp.only_players"));
            return true;
        }

        // Only a missing name fails here; there is no upper limit on the argument count.
        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Benutze: /delwarp <name>");
            return true;
        }

        String warpName = args[0];
        // The removal is keyed by the sender's own name together with the warp name, and the
        // returned flag picks the success or failure reply.
        boolean removed = warpManager.removeWarp(player.getName(), warpName);

        if (removed) {
            player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' wurde gelöscht.");
        } else {
            player.sendMessage(ChatColor.RED + "Du hast keinen Warp mit dem Namen '" + warpName + "'.");
        }

        return true;
    }
}
