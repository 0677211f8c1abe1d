/*
 * Handles /trade. A player sender names one online player, who is resolved with
 * Bukkit.getPlayerExact and passed with the sender to TradeManager.requestTrade. Each failure path
 * sends a language-config message with a German default and returns true, so Bukkit never prints
 * its own usage text.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.trade.TradeManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final TradeManager tradeManager;

    public TradeCommand(SurvivalPlus plugin, TradeManager tradeManager) {
        this.plugin = plugin;
        this.tradeManager = tradeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(
                    plugin.getLangConfig().getString("only-players", "§cNur Spieler können diesen Befehl ausführen!")
            );
            return true;
        }

        if (args.length != 1) {
            player.sendMessage(
                    plugin.getLangConfig().getString("trade.usage", "§cVerwendung: /trade <Spieler>")
            );
            return true;
        }

        // getPlayerExact matches a full name, not a prefix, and returns null when no online player
        // has that name. The isOnline call is an extra guard on the found player.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(
                    plugin.getLangConfig().getString("trade.player-not-online", "§cDieser Spieler ist nicht online!")
            );
            return true;
        }

        // Any further rules about the request are left to TradeManager.
        tradeManager.requestTrade(player, target);
        return true;
    }
}
