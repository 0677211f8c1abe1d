/*
 * Handles /tradeaccept. A player sender who gives exactly one argument has it passed unchanged,
 * together with themselves, to TradeManager.acceptTrade. Every path returns true, so Bukkit never
 * prints the command's usage text. Messages come from the language config with German defaults.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.trade.TradeManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TradeAcceptCommand implements CommandExecutor {
    private final TradeManager tradeManager;
    private final SurvivalPlus plugin;

    public TradeAcceptCommand(SurvivalPlus plugin, TradeManager tradeManager) {
        this.plugin = plugin;
        this.tradeManager = tradeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get the only-players message and stop here.
        if (!(sender instanceof Player target)) {
            sender.sendMessage(
                    plugin.getLangConfig().getString("only-players", "§cNur Spieler können diesen Befehl ausführen!")
            );
            return true;
        }

        // Exactly one argument is required. Its value is not resolved to a player in this class.
        if (args.length != 1) {
            target.sendMessage(
                    plugin.getLangConfig().getString("trade.accept.usage", "§cVerwendung: /tradeaccept <Spieler>")
            );
            return true;
        }

        tradeManager.acceptTrade(target, args[0]);
        return true;
    }
}
