/*
 * Handles /unblock by running checks in order: the sender must be a player, must hold
 * survivalplus.unblock, must give exactly one name, and that name must belong to another online
 * player. BlockManager is then asked whether that player is blocked, and only if so is
 * unblockPlayer called. All texts come from the supplied config under messages.general and
 * messages.block, with built-in German defaults.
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

public class UnblockCommand implements CommandExecutor {

    private final BlockManager blockManager;
    /**
     * Used only as the source of message texts. No settings are read from it.
     */
    private final FileConfiguration config;

    public UnblockCommand(BlockManager blockManager, FileConfiguration config) {
        this.blockManager = blockManager;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(color(config.getString("messages.general.only_players", "§cDieser Befehl ist nur für Spieler!")));
            return true;
        }

        if (!player.hasPermission("survivalplus.unblock")) {
            player.sendMessage(color(config.getString("messages.general.no_permission", "§cDu hast keine Berechtigung für diesen Befehl!")));
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(color(config.getString("messages.block.usage", "§cVerwendung: /unblock <Spieler>")));
            return true;
        }

        Player target = Bukkit.getPlayerExact(args[0]);
        // getPlayerExact finds only online players, so the target must be online. The identity
        // comparison rejects naming oneself.
        if (target == null || target == player) {
            player.sendMessage(color(config.getString("messages.block.invalid_player", "§cDieser Spieler konnte nicht gefunden werden oder bist du selbst.")));
            return true;
        }

        // Checking hasBlocked first gives a distinct "not blocked" reply instead of calling
        // unblockPlayer for a pair that has no block.
        if (!blockManager.hasBlocked(player, target)) {
            String msg = config.getString("messages.block.not_blocked", "&cDieser Spieler ist nicht blockiert.");
            // %player% is replaced with the target's actual name, so the reply shows the server's
            // spelling rather than what was typed.
            player.sendMessage(color(msg.replace("%player%", target.getName())));
            return true;
        }

        blockManager.unblockPlayer(player, target);

        String msg = config.getString("messages.block.unblocked", "&aDu hast %player% entblockt.");
        player.sendMessage(color(msg.replace("%player%", target.getName())));
        return true;
    }

    /**
     * Converts & colour codes to section-sign codes. Defaults that already use § pass through
     * unchanged, and a null message becomes an empty string.
     */
    private String color(String msg) {
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
