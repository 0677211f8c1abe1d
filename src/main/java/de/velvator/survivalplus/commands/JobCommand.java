/*
 * Handles the /job player command. With no argument, or with gui or list, it builds a JobGui;
 * otherwise the first argument picks a subcommand. Each subcommand reads or changes the player's
 * jobs through the shared JobManager, keyed by the player's UUID and a lowercased job id. Joining
 * checks that the job exists, that it isn't held already and that the job cap isn't reached,
 * before calling joinJob. Info and myjobs read level, XP and the XP threshold and format them as
 * chat lines, and unknown subcommands fall back to the help text.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.jobs.JobGui;
import de.velvator.survivalplus.jobs.JobManager;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class JobCommand implements CommandExecutor {

    /**
     * Passed on to each JobGui created here; this class does nothing else with it.
     */
    private final SurvivalPlus plugin;
    /**
     * Holds job definitions and per-player progress; every subcommand queries it again, so nothing
     * is cached in this class.
     */
    private final JobManager jobManager;

    public JobCommand(SurvivalPlus plugin, JobManager jobManager) {
        this.plugin = plugin;
        this.jobManager = jobManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Consoles and command blocks get an error; returning true keeps Bukkit from also printing
        // the command's usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Dieser Befehl ist nur für Spieler.");
            return true;
        }

        // /job → GUI öffnen
        if (args.length == 0 || args[0].equalsIgnoreCase("gui") || args[0].equalsIgnoreCase("list")) {
            // Constructing the GUI is the whole action; the instance isn't kept here.
            new JobGui(plugin, player, jobManager);
            return true;
        }

        // Both the subcommand and the job id are lowercased, so "/job JOIN Miner" passes "miner"
        // to the manager.
        switch (args[0].toLowerCase()) {
            case "info" -> {
                // A missing job name returns right after the usage line, before any manager call.
                if (args.length < 2) { player.sendMessage(ChatColor.RED + "Benutzung: /job info <job>"); return true; }
                cmdInfo(player, args[1].toLowerCase());
            }
            case "join" -> {
                if (args.length < 2) { player.sendMessage(ChatColor.RED + "Benutzung: /job join <job>"); return true; }
                cmdJoin(player, args[1].toLowerCase());
            }
            case "leave" -> {
                if (args.length < 2) { player.sendMessage(ChatColor.RED + "Benutzung: /job leave <job>"); return true; }
                cmdLeave(player, args[1].toLowerCase());
            }
            case "myjobs" -> cmdMyJobs(player);
            // Any other first word, such as a typo, shows the help instead of an error.
            default -> sendHelp(player);
        }
        // Players always get true, so Bukkit's own usage message never appears for them.
        return true;
    }

    // ─── Unterbefehle ────────────────────────────────────────────────────

    private void cmdInfo(Player player, String jobId) {
        // Existence is checked first, so the lookups below never run for an unknown id.
        if (!jobManager.jobExists(jobId)) {
            player.sendMessage(ChatColor.RED + "Job '" + jobId + "' nicht gefunden. /job list");
            return;
        }
        // Level and XP are read even when the player hasn't joined, but they are only shown when
        // hasJob is true.
        boolean hasJob  = jobManager.hasJob(player.getUniqueId(), jobId);
        int level       = jobManager.getLevel(player.getUniqueId(), jobId);
        int xp          = jobManager.getXp(player.getUniqueId(), jobId);
        // Threshold for the player's current level; it becomes the total shown in the XP line and
        // the bar.
        int xpReq       = jobManager.getXpRequired(jobId, level);

        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage(ChatColor.YELLOW + "  " + jobManager.getJobDisplayName(jobId));
        player.sendMessage(ChatColor.GRAY   + "  " + jobManager.getJobDescription(jobId));
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        if (hasJob) {
            player.sendMessage(ChatColor.WHITE + "  Level: " + ChatColor.AQUA + level
                    + ChatColor.GRAY + " / " + jobManager.getMaxLevel());
            // At max level the XP line and bar are replaced by a single notice.
            if (level < jobManager.getMaxLevel()) {
                player.sendMessage(ChatColor.WHITE + "  XP:    " + ChatColor.AQUA + xp
                        + ChatColor.GRAY + " / " + xpReq);
                player.sendMessage("  " + xpBar(xp, xpReq));
            } else {
                player.sendMessage(ChatColor.GOLD + "  ⭐ Maximales Level erreicht!");
            }
        } else {
            player.sendMessage(ChatColor.GRAY  + "  Nicht aktiv.");
            player.sendMessage(ChatColor.GREEN + "  /job join " + jobId);
        }
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private void cmdJoin(Player player, String jobId) {
        if (!jobManager.jobExists(jobId)) {
            player.sendMessage(ChatColor.RED + "Job '" + jobId + "' nicht gefunden. /job list");
            return;
        }
        // Checks run in a fixed order: unknown job, already joined, then the cap, so each refusal
        // names the first rule broken.
        if (jobManager.hasJob(player.getUniqueId(), jobId)) {
            player.sendMessage(ChatColor.RED + "Du hast diesen Job bereits.");
            return;
        }
        // The cap is inclusive: with getMaxJobs() at 3 and three jobs held, 3 >= 3 refuses a
        // fourth.
        if (jobManager.getPlayerJobs(player.getUniqueId()).size() >= jobManager.getMaxJobs()) {
            player.sendMessage(ChatColor.RED + "Du kannst maximal " + jobManager.getMaxJobs()
                    + " Jobs gleichzeitig haben. Verlasse zuerst einen Job.");
            return;
        }
        jobManager.joinJob(player.getUniqueId(), jobId);
        player.sendMessage(ChatColor.GREEN + "Du hast den Job "
                + ChatColor.YELLOW + jobManager.getJobDisplayName(jobId)
                + ChatColor.GREEN + " angenommen!");
    }

    private void cmdLeave(Player player, String jobId) {
        // Only membership is checked here, so an unknown id gets the "you don't have this job"
        // message rather than "not found".
        if (!jobManager.hasJob(player.getUniqueId(), jobId)) {
            player.sendMessage(ChatColor.RED + "Du hast den Job '" + jobId + "' nicht.");
            return;
        }
        jobManager.leaveJob(player.getUniqueId(), jobId);
        player.sendMessage(ChatColor.YELLOW + "Du hast den Job "
                + ChatColor.WHITE + jobManager.getJobDisplayName(jobId)
                + ChatColor.YELLOW + " verlassen. Level bleibt gespeichert.");
    }

    private void cmdMyJobs(Player player) {
        // Its size is the count shown against getMaxJobs() in the header.
        List<String> jobs = jobManager.getPlayerJobs(player.getUniqueId());
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage(ChatColor.YELLOW + "  Deine Jobs ("
                + jobs.size() + "/" + jobManager.getMaxJobs() + "):");
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        if (jobs.isEmpty()) {
            // An empty list points the player back to /job, which opens the GUI.
            player.sendMessage(ChatColor.GRAY + "  Noch kein Job aktiv. /job");
        } else {
            for (String jobId : jobs) {
                int level = jobManager.getLevel(player.getUniqueId(), jobId);
                int xp    = jobManager.getXp(player.getUniqueId(), jobId);
                // Each line repeats the info lookups for one job, but with no separate max-level
                // case.
                int xpReq = jobManager.getXpRequired(jobId, level);
                player.sendMessage(ChatColor.WHITE + "  " + jobManager.getJobDisplayName(jobId)
                        + ChatColor.GRAY + "  Lv." + ChatColor.AQUA + level
                        + ChatColor.GRAY + "  XP: " + xp + "/" + xpReq);
            }
        }
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        player.sendMessage(ChatColor.YELLOW + "  /job               " + ChatColor.GRAY + "GUI öffnen");
        player.sendMessage(ChatColor.YELLOW + "  /job info <job>    " + ChatColor.GRAY + "Job-Details & Level");
        player.sendMessage(ChatColor.YELLOW + "  /job join <job>    " + ChatColor.GRAY + "Job annehmen");
        player.sendMessage(ChatColor.YELLOW + "  /job leave <job>   " + ChatColor.GRAY + "Job verlassen");
        player.sendMessage(ChatColor.YELLOW + "  /job myjobs        " + ChatColor.GRAY + "Deine aktiven Jobs");
        player.sendMessage(ChatColor.GOLD + "\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }

    private String xpBar(int current, int max) {
        // The bar is always 20 cells wide.
        int len    = 20;
        // When max is 0 the bar stays empty instead of dividing by zero; the cast truncates and
        // min caps overflow. For example, 150 of 400 XP gives 0.375 * 20 = 7.5, so 7 green and 13
        // grey cells, and 500 of 400 gives 25, which is capped to 20.
        int filled = max == 0 ? 0 : Math.min((int)((double) current / max * len), len);
        return ChatColor.GREEN + "█".repeat(filled)
                + ChatColor.DARK_GRAY + "█".repeat(len - filled)
                + ChatColor.GRAY + " " + current + "/" + max;
    }
}
