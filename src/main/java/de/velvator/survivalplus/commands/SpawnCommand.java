/*
 * Teleports a player to the spawn point of the world they are in and replies with message keys
 * under "spawn."; console senders are refused.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpawnCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public SpawnCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getMessage("spawn.only_player"));
            return true;
        }

        Player player = (Player) sender;
        World world = player.getWorld();

        // The spawn of the player's current world is used, so a player in the Nether is sent to
        // that world's spawn and not to the main world's.
        Location spawnLocation = world.getSpawnLocation();
        if (spawnLocation == null) {
            player.sendMessage(plugin.getMessage("spawn.no_spawn_found"));
            return true;
        }

        player.teleport(spawnLocation);
        player.sendMessage(plugin.getMessage("spawn.teleported"));

        return true;
    }
}
