/*
 * Loads fun challenges from the funChallenges list of a config, keeps a progress counter per
 * challenge name, and shows the first active challenge to every online player as a boss bar that
 * counts down once per second. load clears both the list and the counters, then calls
 * startBossBar. startBossBar stops any earlier task and bars before it schedules a new one, so
 * reloading does not stack timers. The repeating task and stopBossBar share the playerBossBars
 * map, which holds one bar per player while a countdown runs.
 */
package de.velvator.survivalplus.fun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class FunChallengeManager {
    private final List<FunChallenge> challenges = new ArrayList<>();
    /**
     * Keyed by challenge name, so challenges with duplicate names in the config share one counter;
     * load sets each counter to 0.
     */
    private final Map<String, Integer> globalProgress = new HashMap<>();
    /**
     * Filled lazily by the timer task and emptied by stopBossBar.
     */
    private final Map<Player, BossBar> playerBossBars = new HashMap<>();
    private BukkitRunnable bossBarTask;

    public void load(FileConfiguration config) {
        challenges.clear();
        globalProgress.clear();
        if (config.contains("funChallenges")) {
            for (Map<?, ?> entry : config.getMapList("funChallenges")) {
                FunChallenge fc = new FunChallenge();
                fc.setName((String) entry.get("name"));
                fc.setDescription((String) entry.get("description"));
                fc.setType((String) entry.get("type"));
                fc.setItem((String) entry.get("item"));
                fc.setAmount((Integer) entry.get("amount"));
                fc.setTimeLimitMinutes((Integer) entry.get("timeLimitMinutes"));
                // active is read through toString, so an entry without an active key throws here
                // and ends the load.
                fc.setActive(Boolean.parseBoolean(entry.get("active").toString()));
                fc.setReward((String) entry.get("reward"));
                challenges.add(fc);
                globalProgress.put(fc.getName(), 0);
            }
        }
        startBossBar();
    }

    public List<FunChallenge> getChallenges() {
        return challenges;
    }

    /**
     * The first active challenge in config order wins, and later ones marked active are ignored.
     */
    public FunChallenge getActiveChallenge() {
        for (FunChallenge c : challenges) {
            if (c.isActive()) {
                return c;
            }
        }
        return null;
    }

    public int getGlobalProgress(String challengeName) {
        // Unknown names read as 0 instead of null.
        return globalProgress.getOrDefault(challengeName, 0);
    }

    public void setGlobalProgress(String challengeName, int amount) {
        globalProgress.put(challengeName, amount);
    }

    public void resetProgress(String challengeName) {
        globalProgress.put(challengeName, 0);
    }

    public void startBossBar() {
        FunChallenge active = getActiveChallenge();
        if (active == null) {
            return;
        }

        // Cancels the previous task and removes the old bars so only one countdown runs.
        stopBossBar();

        // Seconds, e.g. a 5-minute limit gives 300; the one-element array lets the anonymous task
        // count down a value captured here.
        int totalTime = active.getTimeLimitMinutes() * 60;
        int[] timeLeft = { totalTime };

        bossBarTask = new BukkitRunnable() {
            @Override
            public void run() {
                // A limit of 0 or less ends on the first tick, before the division below, and the
                // countdown also stops once no challenge is active.
                if (timeLeft[0] <= 0 || getActiveChallenge() == null) {
                    stopBossBar();
                    return;
                }

                // The bar empties from 1.0 at the start; with 300 in total and 150 left it is 0.5.
                double progress = (double) timeLeft[0] / totalTime;
                String formattedTime = formatTime(timeLeft[0]);

                // Bars of players who left are dropped; a rejoin gets a new one below.
                playerBossBars.keySet().removeIf(player -> !player.isOnline());
                for (Player player : Bukkit.getOnlinePlayers()) {
                    BossBar bar = playerBossBars.computeIfAbsent(player, p -> {
                        BossBar newBar = Bukkit.createBossBar(
                                active.getName() + " (" + formattedTime + ")",
                                BarColor.BLUE,
                                BarStyle.SOLID);
                        newBar.addPlayer(p);
                        return newBar;
                    });
                    bar.setProgress(progress);
                    bar.setTitle(active.getName() + " (" + formattedTime + ")");
                }

                // Decremented after drawing, so the first tick shows the full time and the tick
                // after 00:01 stops the bar.
                timeLeft[0]--;
            }
        };
        // Runs at once and then every 20 server ticks, about once a second.
        bossBarTask.runTaskTimer(Bukkit.getPluginManager().getPlugin("SurvivalPlus"), 0L, 20L);
    }

    public void stopBossBar() {
        if (bossBarTask != null) {
            // Also called when no task exists yet; the field keeps its cancelled reference.
            bossBarTask.cancel();
        }
        for (BossBar bar : playerBossBars.values()) {
            bar.removeAll();
        }
        playerBossBars.clear();
    }

    private String formatTime(int seconds) {
        int minutes = seconds / 60;
        int sec = seconds % 60;
        // Example: 125 seconds gives 02:05; minutes are not capped at 59, so 6000 seconds gives
        // 100:00.
        return String.format("%02d:%02d", minutes, sec);
    }

}
