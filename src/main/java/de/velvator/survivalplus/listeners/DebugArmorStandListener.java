package de.velvator.survivalplus.listeners;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

/**
 * Listener, um einen Debug-ArmorStand zu entfernen, wenn ein Spieler
 * ihn rechtsklickt oder nach einem Linksklick „zerstört“.
 * Vorausgesetzt wird, dass der ArmorStand das Scoreboard-Tag "debugArmorStand" hat.
 */
public class DebugArmorStandListener implements Listener {

    /**
     * A straight-line distance in blocks between the stand's position and the player's position.
     */
    private static final double MAX_DISTANCE = 3.0; // Entfernung für Klick/Zerstörung

    /**
     * Erkennt einen Rechtsklick (= „interact at entity“) auf einen Debug-ArmorStand und löscht ihn.
     */
    @EventHandler
    public void onPlayerInteractAtEntity(PlayerInteractAtEntityEvent event) {
        // Pattern-matching instanceof needs Java 16 or later.
        if (!(event.getRightClicked() instanceof ArmorStand armorStand))
            return;
        Player player = event.getPlayer();

        if (armorStand.getScoreboardTags().contains("debugArmorStand")) {
            // Check Abstand
            if (armorStand.getLocation().distance(player.getLocation()) <= MAX_DISTANCE) {
                armorStand.remove();
                player.sendMessage("§aDebug-ArmorStand wurde entfernt.");
                // Cancelling stops the vanilla interaction, such as swapping equipment, on the
                // stand that was just removed.
                event.setCancelled(true);
            } else {
                player.sendMessage("§cDieser Debug-ArmorStand ist zu weit entfernt.");
            }
        }
    }

    /**
     * Erkennt einen Spieler-Linksklick auf den ArmorStand (kommt als
     * EntityDamageByEntityEvent).
     * Entfernt den ArmorStand, wenn es sich um einen Debug-ArmorStand handelt.
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof ArmorStand armorStand))
            return;

        if (!armorStand.getScoreboardTags().contains("debugArmorStand"))
            return;

        // Only direct hits by a player count. For arrows the damager is the projectile, so they
        // are ignored. A hit from too far away is not cancelled and does normal damage.
        if (event.getDamager() instanceof Player player) {
            // Check Abstand
            if (armorStand.getLocation().distance(player.getLocation()) <= MAX_DISTANCE) {
                armorStand.remove();
                player.sendMessage("§aDebug-ArmorStand wurde zerstört.");
                // Cancelling keeps vanilla damage handling from running on the stand that was
                // removed.
                event.setCancelled(true);
            } else {
                player.sendMessage("§cDieser Debug-ArmorStand ist zu weit entfernt.");
            }
        }
    }
}
