/*
 * Hides vanished players from a newcomer on join. For every UUID key in the plugin's
 * vanished-player map, the matching online player is hidden from the newcomer, unless it is the
 * newcomer.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Versteckt unsichtbare Spieler vor Spielern, die später joinen.
 */
public class VanishListener implements Listener {

    private final SurvivalPlus plugin;

    public VanishListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player joined = event.getPlayer();
        for (UUID uuid : plugin.getVanishedPlayers().keySet()) {
            // Offline entries return null and are skipped.
            Player vanished = Bukkit.getPlayer(uuid);
            if (vanished != null && vanished != joined) {
                // The plugin-scoped hidePlayer ties the hiding to this plugin.
                joined.hidePlayer(plugin, vanished);
            }
        }
    }
}
