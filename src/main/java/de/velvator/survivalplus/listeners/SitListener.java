/*
 * Seats players on invisible armor stands and removes the stand again when they get up. sitPlayer
 * spawns the stand, mounts the player and records the stand in seats. onDismount and onQuit both
 * go through standUp, which takes the stand out of the map and deletes it. isSitting reads the
 * same map.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Lässt Spieler auf einem unsichtbaren ArmorStand sitzen. Steigt der Spieler ab oder verlässt er
 * den Server, wird der Sitz entfernt.
 */
public class SitListener implements Listener {

    private final SurvivalPlus plugin;
    /**
     * Holds one stand per player UUID, kept until standUp runs for that player.
     */
    private final Map<UUID, ArmorStand> seats = new HashMap<>();

    public SitListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    public boolean isSitting(Player player) {
        return seats.containsKey(player.getUniqueId());
    }

    public void sitPlayer(Player player, Location location) {
        ArmorStand seat = location.getWorld().spawn(location, ArmorStand.class);
        seat.setVisible(false);
        seat.setGravity(false);
        // Marker mode, together with invisibility, no gravity and invulnerability, keeps the stand
        // still and out of the way while the player rides it.
        seat.setMarker(true);
        seat.setInvulnerable(true);
        seat.addPassenger(player);
        seats.put(player.getUniqueId(), seat);
        // Uses the lang.yml text sit.success when present, otherwise the built-in German default.
        player.sendMessage(plugin.getLangConfig().getString("sit.success", "§aDu sitzt jetzt."));
    }

    @EventHandler
    public void onDismount(EntityDismountEvent event) {
        // Fires whenever any entity leaves any vehicle. Non-players are ignored, and for a player
        // without a recorded seat, standUp does nothing.
        if (event.getEntity() instanceof Player player) {
            standUp(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        standUp(event.getPlayer());
    }

    private void standUp(Player player) {
        // remove both reads and deletes the entry, so a second call (e.g. a dismount followed by a
        // quit) finds null and does nothing.
        ArmorStand seat = seats.remove(player.getUniqueId());
        if (seat != null) {
            seat.remove();
        }
    }
}
