/*
 * Feeds StatsManager from game events. Each uncancelled block break or place adds one. An entity
 * death adds a kill when a player killed it and a death when the victim is a player. Play time
 * runs from join to quit and is counted in whole seconds, with join times kept in a static map
 * shared by all instances.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.Manager.StatsManager;
import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Zählt abgebaute und gesetzte Blöcke, Kills, Tode und die Spielzeit vom Join bis zum Quit.
 */
public class StatsListener implements Listener {

    private final SurvivalPlus plugin;
    private final StatsManager statsManager;
    // Static, so the listener that /sp reload registers anew still knows who joined when.
    private static final Map<UUID, Long> joinTimes = new HashMap<>();

    public StatsListener(SurvivalPlus plugin, StatsManager statsManager) {
        this.plugin = plugin;
        this.statsManager = statsManager;
    }

    /**
     * MONITOR with ignoreCancelled counts only the breaks that every other handler let through;
     * breaks stopped by, e.g., spawn protection are not counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        statsManager.addBlocksBroken(event.getPlayer().getUniqueId(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        statsManager.addBlocksPlaced(event.getPlayer().getUniqueId(), 1);
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller returns only players, so deaths caused by mobs count no kill.
        Player killer = event.getEntity().getKiller();
        if (killer != null) statsManager.addKills(killer.getUniqueId(), 1);
        // A single player death can count both a kill for the killing player and a death for the
        // victim.
        if (event instanceof PlayerDeathEvent death) statsManager.addDeaths(death.getEntity().getUniqueId(), 1);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        joinTimes.put(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The entry is removed on quit, so the next session starts fresh. A player whose join was
        // not recorded gets no time added.
        Long joined = joinTimes.remove(event.getPlayer().getUniqueId());
        if (joined != null) {
            // Converts milliseconds to seconds by integer division, e.g. 90,999 ms gives 90 s; the
            // remainder is dropped.
            statsManager.addPlayTime(event.getPlayer().getUniqueId(), (System.currentTimeMillis() - joined) / 1000);
        }
    }
}
