/*
 * Lets a player report someone by name with a free-text reason. The report is stamped with the
 * current time as dd.MM.yyyy HH:mm and handed to the ReportManager together with the reporter's
 * name. The reported name is not checked against known players. Messages come straight from the
 * lang config with § defaults and get no & translation.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.report.ReportManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /report <Spieler> <Grund>: speichert den Report unter dem Namen, wie er eingegeben wurde.
 */
public class ReportCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final ReportManager reportManager;

    public ReportCommand(SurvivalPlus plugin, ReportManager reportManager) {
        this.plugin = plugin;
        this.reportManager = reportManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLangConfig().getString("report.only-players", "§cNur Spieler können diesen Befehl ausführen!"));
            return true;
        }

        // Both a name and at least one word of reason are required.
        if (args.length < 2) {
            player.sendMessage(plugin.getLangConfig().getString("report.usage", "§cVerwendung: /report <Spieler> <Grund>"));
            return true;
        }

        // Everything after the first argument forms the reason, so /report Steve flying over spawn
        // gives "flying over spawn".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // Formatted in the JVM's default time zone with a new formatter for each call.
        String time = new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date());
        reportManager.addReport(args[0], player.getName(), reason, time);
        player.sendMessage(plugin.getLangConfig().getString("report.success", "§aDein Report über %player% wurde gespeichert.").replace("%player%", args[0]));
        return true;
    }
}
