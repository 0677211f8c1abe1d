/*
 * Handles the clear-report command: a player holding the clear permission names one player, that
 * name is passed to the report manager to clear, and a confirmation is sent back. Console senders,
 * a missing permission and a wrong argument count each end early with a message from the language
 * config, where the second argument is the fallback text.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.report.ReportManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ClearReportCommand implements CommandExecutor {
    private final SurvivalPlus plugin;
    private final ReportManager reportManager;

    public ClearReportCommand(SurvivalPlus plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLangConfig().getString("clearreport.only-players", "§cNur Spieler können diesen Befehl ausführen!"));
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("survivalplus.report.clear")) {
            player.sendMessage(plugin.getLangConfig().getString("no-permission", "§cDu hast keine Berechtigung!"));
            return true;
        }

        // Exactly one argument is accepted, so zero or several arguments both show the usage text.
        if (args.length != 1) {
            player.sendMessage(plugin.getLangConfig().getString("clearreport.usage", "§cVerwendung: /clearreport <Spieler>"));
            return true;
        }

        String targetName = args[0];
        // The name is passed on as typed, with no check that such a player exists.
        reportManager.clearReports(targetName);
        player.sendMessage(plugin.getLangConfig().getString("clearreport.cleared", "§aReports von %player% wurden gelöscht.").replace("%player%", targetName));
        return true;
    }
}
