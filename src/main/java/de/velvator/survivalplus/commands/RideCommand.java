/*
 * Puts the sending player on a mount as its passenger. With an argument the mount is the online
 * player of that exact name. Without one it is the entity closest to the player within a box of 3
 * blocks in each direction. Failures report player-not-found or ride.no-target, and success names
 * the mount.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/**
 * /ride [Spieler] setzt den Sender auf den genannten Spieler oder auf das nächste Wesen vor ihm.
 */
public class RideCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public RideCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }

        Entity mount;
        if (args.length > 0) {
            mount = Bukkit.getPlayerExact(args[0]);
            // Trying to ride oneself gives the same not-found message as an unknown name.
            if (mount == null || mount == player) {
                player.sendMessage(plugin.getMessage("player-not-found"));
                return true;
            }
        } else {
            // getNearbyEntities takes half-sizes, so this is a 6x6x6 box around the player. The
            // smallest squared distance wins: a pig 2 blocks away beats a cow 3 away because 4 <
            // 9.
            mount = player.getNearbyEntities(3, 3, 3).stream()
                    .min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(player.getLocation())))
                    .orElse(null);
            if (mount == null) {
                player.sendMessage(plugin.getMessage("ride.no-target"));
                return true;
            }
        }

        mount.addPassenger(player);
        player.sendMessage(plugin.getMessage("ride.success").replace("%target%", mount.getName()));
        return true;
    }
}
