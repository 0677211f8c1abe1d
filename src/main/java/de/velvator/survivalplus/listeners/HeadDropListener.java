/*
 * When another player kills a player, adds the victim's head (built by HeadCommand.createHead) to
 * the death drops and logs a debug line naming both players.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.commands.HeadCommand;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Ein von einem Spieler getöteter Spieler lässt seinen Kopf fallen.
 */
public class HeadDropListener implements Listener {

    private final SurvivalPlus plugin;

    public HeadDropListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        // getKiller is null when no player caused the death. The second check leaves out players
        // who killed themselves, so neither case drops a head.
        if (victim.getKiller() != null && victim.getKiller() != victim) {
            // The head is added to the drop list rather than spawned, so it falls at the death
            // spot together with the other drops.
            event.getDrops().add(HeadCommand.createHead(victim));
            plugin.logDebug(victim.getName() + " hat seinen Kopf an " + victim.getKiller().getName() + " verloren.");
        }
    }
}
