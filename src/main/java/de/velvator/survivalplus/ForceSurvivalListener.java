/*
 * Every joining player whose game mode is not survival is switched to survival and logged at debug
 * level. Players who are already in survival are left alone.
 */
package de.velvator.survivalplus;

import org.bukkit.GameMode;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Setzt jeden Spieler beim Joinen in den Survival-Modus (force-survival in der config.yml).
 */
public class ForceSurvivalListener implements Listener {

    private final SurvivalPlus plugin;

    public ForceSurvivalListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (event.getPlayer().getGameMode() != GameMode.SURVIVAL) {
            event.getPlayer().setGameMode(GameMode.SURVIVAL);
            // Only players who were actually switched produce a debug line, so the log shows real
            // changes.
            plugin.logDebug(event.getPlayer().getName() + " wurde in den Survival-Modus gesetzt.");
        }
    }
}
