/*
 * Shows the sender their own statistics. Kills, deaths, playtime and placed and broken block
 * counts come from StatsManager by UUID, while jumps and walked distance come from the server's
 * built-in player statistics. Each line is a plugin message template with one placeholder
 * replaced.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.StatsManager;
import de.velvator.survivalplus.SurvivalPlus;

import java.util.UUID;

import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StatsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final StatsManager statsManager;

    public StatsCommand(SurvivalPlus plugin, StatsManager statsManager) {
        this.plugin = plugin;
        this.statsManager = statsManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("stats.only_player"));
            return true;
        }

        UUID uuid = player.getUniqueId();
        long time = statsManager.getPlayTime(uuid);
        int kills = statsManager.getKills(uuid);
        int deaths = statsManager.getDeaths(uuid);
        int placed = statsManager.getBlocksPlaced(uuid);
        int broken = statsManager.getBlocksBroken(uuid);

        // Only the five StatsManager values decide this, so a player with jumps or walked distance
        // but all five values at zero still gets the no-stats message.
        if (time == 0 && kills == 0 && deaths == 0 && placed == 0 && broken == 0) {
            player.sendMessage(plugin.getMessage("stats.no_stats"));
            return true;
        }

        // Kills divided by deaths with two decimals, so 7 kills and 2 deaths give "3.50"; with no
        // deaths the ratio shows "∞" and no division happens.
        String kdRatio = (deaths > 0) ? String.format("%.2f", (double) kills / deaths) : "∞";

        int jumps = player.getStatistic(Statistic.JUMP);
        // WALK_ONE_CM counts centimetres, and 100,000 cm make one kilometre, so 250,000 is shown
        // as 2.50 km.
        double walkKm = player.getStatistic(Statistic.WALK_ONE_CM) / 100000.0;

        player.sendMessage(plugin.getMessage("stats.header").replace("{player}", player.getName()));
        player.sendMessage(plugin.getMessage("stats.playtime").replace("{time}", formatPlayTime(time)));
        player.sendMessage(plugin.getMessage("stats.kills").replace("{kills}", String.valueOf(kills)));
        player.sendMessage(plugin.getMessage("stats.deaths").replace("{deaths}", String.valueOf(deaths)));
        player.sendMessage(plugin.getMessage("stats.kd_ratio").replace("{kd}", kdRatio));
        player.sendMessage(plugin.getMessage("stats.blocks_placed").replace("{placed}", String.valueOf(placed)));
        player.sendMessage(plugin.getMessage("stats.blocks_broken").replace("{broken}", String.valueOf(broken)));
        player.sendMessage(plugin.getMessage("stats.jumps").replace("{jumps}", String.valueOf(jumps)));
        player.sendMessage(plugin.getMessage("stats.walked").replace("{walked}", String.format("%.2f", walkKm)));
        player.sendMessage(plugin.getMessage("stats.footer"));

        return true;
    }

    /**
     * Splits seconds into hours, minutes and seconds, so 3725 gives 01h 02m 05s; hours are not
     * capped at 24, so 90000 gives 25h 00m 00s.
     */
    private String formatPlayTime(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return String.format("%02dh %02dm %02ds", hours, minutes, secs);
    }
}
