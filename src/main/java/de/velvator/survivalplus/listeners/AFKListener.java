/*
 * Watches player activity events and sends them to an AFKManager, which a repeating scheduler task
 * uses to check every online player's AFK status. loadSettings builds a new AFKManager from the
 * afk section of the config. startTask starts the periodic check and cancels any earlier task
 * first. reloadConfig resets every online player on the old manager, builds a new manager, and
 * restarts the task only if AFK is still enabled.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.tasks.AFKManager;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class AFKListener implements Listener {

    private final SurvivalPlus plugin;
    /**
     * Replaced on every settings load, so any state the manager keeps is lost unless it is reset
     * beforehand, as reloadConfig does.
     */
    private AFKManager afkManager;
    private boolean afkEnabled;
    private FileConfiguration config;
    private BukkitRunnable afkTask;

    public AFKListener(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        loadSettings();
        // When AFK is disabled, no task runs and the activity handlers return early.
        if (afkEnabled) startTask();
    }

    /** Liest afk-Einstellungen frisch aus der aktuellen Config. */
    private void loadSettings() {
        afkEnabled = config.getBoolean("afk.enabled", true);
        long afkAfter  = config.getLong("afk.afk-after-seconds",  300L);
        long kickAfter = config.getLong("afk.kick-after-seconds",   0L);
        afkManager = new AFKManager(plugin, afkAfter, kickAfter);
    }

    private void startTask() {
        if (afkTask != null) afkTask.cancel();
        afkTask = new BukkitRunnable() {
            @Override
            public void run() {
                for (Player player : Bukkit.getOnlinePlayers()) {
                    afkManager.checkAFKStatus(player);
                }
            }
        };
        // Alle 5 Sekunden prüfen (100 Ticks)
        afkTask.runTaskTimer(plugin, 60L, 100L);
    }

    private void handleActivity(Player player) {
        if (!afkEnabled) return;
        afkManager.updateActivity(player);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Compares only x, y and z, so turning the head without moving does not count as activity.
        if (event.getFrom().toVector().equals(event.getTo().toVector())) return;
        handleActivity(event.getPlayer());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        handleActivity(event.getPlayer());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        handleActivity(event.getPlayer());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            handleActivity(player);
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        handleActivity(event.getPlayer());
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        handleActivity(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Unlike the other handlers, this is not gated by afkEnabled, so activity is recorded on
        // join even while AFK is disabled.
        afkManager.updateActivity(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Clears the leaving player's state in the manager.
        afkManager.reset(event.getPlayer());
    }

    /** Übernimmt eine neue Config und startet den AFK-Task neu. */
    public void reloadConfig(FileConfiguration newConfig) {
        this.config = newConfig;
        // The old manager's boss bars are cleared first; the new one does not know them.
        for (Player player : Bukkit.getOnlinePlayers()) afkManager.reset(player);
        // The reset loop above must run first, because this call replaces afkManager.
        loadSettings();

        // Task neu starten (enabled-Zustand könnte sich geändert haben)
        if (afkTask != null) {
            afkTask.cancel();
            afkTask = null;
        }
        if (afkEnabled) startTask();
    }
}
