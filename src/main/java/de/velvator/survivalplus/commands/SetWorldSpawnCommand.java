/*
 * Sets the current world's spawn to the center of the block the player stands on. It adds 0.5 to
 * the block x and z, keeps y at the block height, and reports the block coordinates.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Setzt den Weltspawn auf die Mitte des Blocks, auf dem der Spieler steht.
 */
public class SetWorldSpawnCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public SetWorldSpawnCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("spawn.only_player"));
            return true;
        }

        Location loc = player.getLocation();
        // getBlockX floors, so a player at x -3.2 is in block -4 and the spawn x becomes -3.5, the
        // center of that block.
        player.getWorld().setSpawnLocation(new Location(loc.getWorld(), loc.getBlockX() + 0.5, loc.getBlockY(), loc.getBlockZ() + 0.5));
        // The message shows whole block coordinates without the 0.5 offset.
        player.sendMessage(plugin.getMessage("setworldspawn.success")
                .replace("%x%", String.valueOf(loc.getBlockX()))
                .replace("%y%", String.valueOf(loc.getBlockY()))
                .replace("%z%", String.valueOf(loc.getBlockZ())));
        return true;
    }
}
