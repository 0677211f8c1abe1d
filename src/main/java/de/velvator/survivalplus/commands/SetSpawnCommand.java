/*
 * Sets the spawn of the player's current world to the player's exact location. Unlike
 * SetWorldSpawnCommand it does not snap to the block center, so a player standing at x 10.7 leaves
 * the spawn at x 10.7.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Setzt den Spawn, zu dem /spawn teleportiert, genau auf die Position und Blickrichtung des
 * Spielers.
 */
public class SetSpawnCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public SetSpawnCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("spawn.only_player"));
            return true;
        }

        Location loc = player.getLocation();
        player.getWorld().setSpawnLocation(loc);
        player.sendMessage(plugin.getMessage("setspawn.success"));
        return true;
    }
}
