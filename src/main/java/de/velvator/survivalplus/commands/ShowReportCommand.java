/*
 * Lets a player with the survivalplus.report.show permission list the reports that ReportManager
 * holds for one named player. Each reply comes from the language config with a built-in German
 * default, and a console sender gets only a rejection.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.report.ReportManager;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShowReportCommand implements CommandExecutor {
    private final SurvivalPlus plugin;
    private final ReportManager reportManager;

    public ShowReportCommand(SurvivalPlus plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (sender instanceof Player player) {
            if (!player.hasPermission("survivalplus.report.show")) {
                player.sendMessage(plugin.getLangConfig().getString("no-permission", "§cDu hast keine Berechtigung!"));
                return true;
            }

            // Exactly one argument, the target name, is accepted; zero, two or more arguments
            // print the usage instead.
            if (args.length != 1) {
                player.sendMessage(plugin.getLangConfig().getString("showreport.usage", "§cVerwendung: /showreport <Spieler>"));
                return true;
            }

            String targetName = args[0];
            List<String> reports = reportManager.getReports(targetName);

            // The report lines are printed in list order under a gold header, each one in gray; an
            // empty list produces only the no-reports message.
            if (reports.isEmpty()) {
                player.sendMessage(plugin.getLangConfig().getString("showreport.no-reports", "§aEs wurden keine Reports für diesen Spieler gefunden."));
            } else {
                player.sendMessage("§6--- Reports für Spieler " + targetName + " ---");
                reports.forEach(r -> player.sendMessage("§7" + r));
            }

            return true;
        } else {
            sender.sendMessage(plugin.getLangConfig().getString("showreport.only-players", "§cNur Spieler können diesen Befehl ausführen!"));
            return true;
        }
    }
}
