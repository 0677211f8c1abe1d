/*
 * Skips the night in a world once enough of that world's players are in bed. One set of sleeping
 * UUIDs is shared by all worlds. Entering a bed adds to it and counts only the players of the
 * sleeper's world; leaving a bed or quitting removes from it, and a skip clears it. The percentage
 * is read at construction and again whenever reloadConfig is called.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerBedLeaveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Überspringt die Nacht, sobald der Anteil schlafender Spieler einer Welt (sleep.percentage in der
 * config.yml) erreicht ist.
 */
public class SleepListener implements Listener {

    private final SurvivalPlus plugin;
    private final Set<UUID> sleeping = new HashSet<>();
    private int percentage;

    public SleepListener(SurvivalPlus plugin) {
        this.plugin = plugin;
        reloadConfig(plugin.getConfig());
    }

    public void reloadConfig(FileConfiguration config) {
        this.percentage = config.getInt("sleep.percentage", 50);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBedEnter(PlayerBedEnterEvent event) {
        Player player = event.getPlayer();
        // The player is added before counting, so the one entering the bed counts as asleep.
        sleeping.add(player.getUniqueId());
        World world = player.getWorld();
        int online = world.getPlayers().size();
        long asleep = world.getPlayers().stream().filter(p -> sleeping.contains(p.getUniqueId())).count();
        // The check is asleep × 100 ≥ percentage × online, which stays in integer arithmetic.
        // Example with 50 and 3 players: 2 asleep gives 200 ≥ 150 and skips the night; 1 asleep
        // gives 100 ≥ 150 and only reports.
        if (online > 0 && asleep * 100 >= (long) percentage * online) {
            // Time 0 is the start of the day in that world.
            world.setTime(0);
            // The set is shared, so this also clears sleepers recorded for other worlds.
            sleeping.clear();
            Bukkit.broadcastMessage(plugin.getMessage("sleep.skipped"));
        } else {
            Bukkit.broadcastMessage(plugin.getMessage("sleep.sleeping")
                    .replace("%player%", player.getName())
                    .replace("%count%", String.valueOf(asleep))
                    .replace("%total%", String.valueOf(online)));
        }
    }

    @EventHandler
    public void onBedLeave(PlayerBedLeaveEvent event) {
        sleeping.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sleeping.remove(event.getPlayer().getUniqueId());
    }
}
