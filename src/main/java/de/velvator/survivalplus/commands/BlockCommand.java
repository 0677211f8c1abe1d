/*
 * Lets a player block one other online player by exact name through BlockManager, after checking
 * the sender type, the survivalplus.block permission and that exactly one argument was given.
 * Messages come from the given configuration with German defaults and pass through color, which
 * turns & codes into section-sign colors. The %player% placeholder is replaced with the target's
 * name before coloring.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.BlockManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class BlockCommand implements CommandExecutor {

    private final BlockManager blockManager;
    private final FileConfiguration config;

    public BlockCommand(BlockManager blockManager, FileConfiguration config) {
        this.blockManager = blockManager;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(color(config.getString("messages.general.only_players", "§cDieser Befehl ist nur für Spieler!")));
            return true;
        }

        if (!player.hasPermission("survivalplus.block")) {
            player.sendMessage(color(config.getString("messages.general.no_permission", "§cDu hast keine Berechtigung für diesen Befehl!")));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(color(config.getString("messages.block.usage", "§cVerwendung: /block <Spieler>")));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        // getPlayerExact only finds online players whose name matches exactly, so offline names
        // fail here; the second test rejects the sender naming themself.
        if (target == null || target == player) {
            player.sendMessage(color(config.getString("messages.block.invalid_player", "§cDieser Spieler konnte nicht gefunden werden oder bist du selbst.")));
            return true;
        }

        // Blocking an already blocked player is refused instead of calling blockPlayer again.
        if (blockManager.hasBlocked(player, target)) {
            String msg = config.getString("messages.block.already_blocked", "&cDieser Spieler ist bereits blockiert!");
            player.sendMessage(color(msg.replace("%player%", target.getName())));
            return true;
        }

        blockManager.blockPlayer(player, target);
        String msg = config.getString("messages.block.blocked", "&aDu hast %player% blockiert.");
        player.sendMessage(color(msg.replace("%player%", target.getName())));
        return true;
    }

    /**
     * A missing message yields an empty string rather than an exception, and defaults that already
     * use § pass through unchanged.
     */
    private String color(String msg) {
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
