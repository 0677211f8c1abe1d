package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.util.Claim;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Listener für Grundstücksinteraktionen: Blockbruch, Platzierung,
 * Betreten/Verlassen, Mob-Targeting, Ban-System.
 */
public class ClaimListener implements Listener {
    /**
     * Provides claim lookup, messages and the claims config, which holds the ban lists.
     */
    private final SurvivalPlus plugin;
    // Speichert zuletzt betretene Claim-Bereiche pro Spieler
    private final Map<UUID, Claim> lastClaim = new HashMap<>();

    // Konstruktor: Plugin speichern
    public ClaimListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    // BlockBreakEvent: Nur Besitzer/Trusted dürfen abbauen
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // OP darf überall abbauen
        if (player.isOp())
            return;
        Claim claim = plugin.getClaim(event.getBlock().getLocation());
        // Wenn anderer Besitzer und nicht trusted: Abbau verhindern
        if (claim != null && !claim.getOwner().equals(player.getUniqueId())) {
            if (!claim.getTrusted().contains(player.getUniqueId())) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessage("claim.no-break"));
            }
        }
    }

    // BlockPlaceEvent: Nur Besitzer/Trusted dürfen bauen
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        if (player.isOp())
            return;
        Claim claim = plugin.getClaim(event.getBlock().getLocation());
        if (claim != null && !claim.getOwner().equals(player.getUniqueId())) {
            if (!claim.getTrusted().contains(player.getUniqueId())) {
                event.setCancelled(true);
                player.sendMessage(plugin.getMessage("claim.no-place"));
            }
        }
    }

    // PlayerMoveEvent: Prüft, ob ein Spieler das Claim-Gebiet betritt/verlässt
    // und ob er gebannt ist
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // Claim an der Zielposition des Spielers ermitteln
        Claim currentClaim = plugin.getClaim(event.getTo());
        // Claim-Key direkt aus der Location ableiten (für Ban-Liste)
        Location to = event.getTo();
        if (currentClaim != null) {
            // The key comes from a separate linear scan that returns the first claim containing
            // the location. With overlapping claims it may not belong to currentClaim.
            String key = getClaimKeyFromLocation(to);
            if (key != null) {
                FileConfiguration config = plugin.getClaimsConfig();
                // Ban direkt hier prüfen
                if (config.contains(key + ".banned") && config.getStringList(key + ".banned").contains(playerId.toString())) {
                    event.setCancelled(true);
                    player.sendMessage(ChatColor.RED + "Du bist aus diesem Gebiet verbannt!");
                    // Moves the player back to the starting point, raised 0.2 blocks. The return
                    // skips the lastClaim update, so no enter message is sent.
                    player.teleport(event.getFrom().add(0, 0.2, 0));
                    return;
                }
            }
        }
        // Vorherigen Claim-Bereich holen
        Claim previous = lastClaim.getOrDefault(playerId, null);
        // Claims are compared by reference, not equals(), so a change is detected only when
        // getClaim returns a different instance.
        if (currentClaim != previous) {
            // Spieler hat neuen Bereich betreten/ verlassen
            if (currentClaim != null) {
                // Spieler betritt Claim-Bereich
                String ownerName = plugin.getServer().getOfflinePlayer(currentClaim.getOwner()).getName();
                // getName() is null for an owner this server has never seen; the UUID string is
                // shown instead.
                if (ownerName == null)
                    ownerName = currentClaim.getOwner().toString();
                player.sendMessage(plugin.getMessage("claim.enter").replace("%owner%", ownerName));
            } else if (previous != null) {
                // Spieler verlässt Claim-Bereich
                String ownerName = plugin.getServer().getOfflinePlayer(previous.getOwner()).getName();
                if (ownerName == null)
                    ownerName = previous.getOwner().toString();
                player.sendMessage(plugin.getMessage("claim.leave").replace("%owner%", ownerName));
            }
            // Claim-Status aktualisieren
            lastClaim.put(playerId, currentClaim);
        }
    }

    // EntityTargetLivingEntityEvent: Verhindert, dass Mobs Spieler im eigenen
    // Claim angreifen.
    @EventHandler
    public void onMobTarget(EntityTargetLivingEntityEvent event) {
        // Nur Spieler als Ziel
        if (!(event.getTarget() instanceof Player))
            return;
        // Nur Monster verhindern
        if (!(event.getEntity() instanceof Monster))
            return;
        Player player = (Player) event.getTarget();
        // Location direkt vom Spieler abfragen
        Location loc = player.getLocation();
        Claim claim = plugin.getClaim(loc);
        // Wenn Spieler im eigenen Claim steht, darf kein Monster ihn anvisieren
        if (claim != null && (claim.getOwner().equals(player.getUniqueId()) || claim.getTrusted().contains(player.getUniqueId()))) {
            event.setCancelled(true);
        }
    }

    // Hilfsmethode: Claim-Key direkt aus Location ableiten (für Ban-Prüfung)
    private String getClaimKeyFromLocation(Location loc) {
        // Suche durch alle Claims, vergleiche Location direkt
        for (String key : plugin.getClaims().keySet()) {
            Claim claim = plugin.getClaims().get(key);
            // The first match in keySet iteration order wins.
            if (claim.isInside(loc)) {
                return key;
            }
        }
        return null;
    }
}
