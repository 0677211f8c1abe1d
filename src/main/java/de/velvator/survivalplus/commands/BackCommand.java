/*
 * Teleports a player back to the death point stored under graves.<uuid> in the graves
 * configuration, reading the world name and x, y and z from that section. The checks run in this
 * order: the sender is a player, has survivalplus.back, gave no arguments, has a stored entry, and
 * that entry's world is loaded. Each failure sends a language message with a German fallback and
 * stops.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor {
    private final SurvivalPlus plugin;

    public BackCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLangConfig().getString("player-only", "§cDieser Befehl ist nur für Spieler!"));
            return true;
        }
        Player player = (Player) sender;
        FileConfiguration lang = plugin.getLangConfig();
        FileConfiguration gravesConfig = plugin.getGravesConfig();

        if (!player.hasPermission("survivalplus.back")) {
            player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
            return true;
        }

        if (args.length != 0) {
            player.sendMessage(lang.getString("back.usage", "§cVerwendung: /back"));
            return true;
        }

        String uuid = player.getUniqueId().toString();
        String path = "graves." + uuid;

        // Only the presence of the section is checked; a missing x, y or z key reads as 0.0 from
        // getDouble.
        if (!gravesConfig.contains(path)) {
            player.sendMessage(lang.getString("back.no-death-point", "§cDu hast keinen Todespunkt!"));
            return true;
        }

        String worldName = gravesConfig.getString(path + ".world");
        double x = gravesConfig.getDouble(path + ".x");
        double y = gravesConfig.getDouble(path + ".y");
        double z = gravesConfig.getDouble(path + ".z");

        World world = plugin.getServer().getWorld(worldName);
        // A world that is not loaded gets the same no-death-point message as a missing entry.
        if (world == null) {
            player.sendMessage(lang.getString("back.no-death-point", "§cDu hast keinen Todespunkt!"));
            return true;
        }

        Location location = new Location(world, x, y, z);
        player.teleport(location);
        // The language string is used as a format pattern with three %.2f slots, so a point at
        // x=10.5 prints as 10.50.
        player.sendMessage(String.format(lang.getString("back.success", "§aTeleportiert zum Todespunkt bei x=%.2f, y=%.2f, z=%.2f!"), x, y, z));
        return true;
    }
}
