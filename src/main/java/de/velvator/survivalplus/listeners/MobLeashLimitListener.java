/*
 * Tracks which living entities each player holds on a lead, caps how many one player may lead, and
 * stores each entity-to-player pair as UUID strings under the "leashes" section of the plugin's
 * leashes config. Three maps are kept in step: player to set of entity ids, player to count (the
 * size of that set), and entity to player. The constructor calls reloadConfig, which rebuilds all
 * three from the file and from every loaded world. The click handler refreshes a player's set
 * through updateLeashCount before it decides, and the death handler removes dead entities. While
 * the feature is disabled, the stored pairs are wiped rather than tracked.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class MobLeashLimitListener implements Listener {
    private final SurvivalPlus plugin;
    /**
     * When false, the click handler does nothing, and the other methods only clear stored data.
     */
    private boolean enabled;
    private int maxLeashCount;
    /**
     * Owner's UUID to the UUIDs of the entities that player leads; this is the set the limit is
     * checked against.
     */
    private final Map<UUID, Set<UUID>> leashedEntities = new HashMap<>();
    /**
     * Mirrors the size of each player's set and is rewritten whenever that set changes.
     */
    private final Map<UUID, Integer> leashCounts = new HashMap<>();
    /**
     * Reverse lookup from entity to owner, which lets the death handler find the owning player
     * from the entity alone.
     */
    private final Map<UUID, UUID> entityToPlayer = new HashMap<>();

    public MobLeashLimitListener(SurvivalPlus plugin, FileConfiguration config) {
        this.plugin = plugin;
        reloadConfig(config);
    }

    /**
     * Resets all state, then rebuilds it in two passes: first from the file, then from live
     * entities. It warns players who are over a new limit and finishes with a single save.
     */
    public void reloadConfig(FileConfiguration config) {
        enabled = config.getBoolean("mob-leash-limit.enabled", true);
        maxLeashCount = config.getInt("mob-leash-limit.max-leash-count", 5);
        plugin.logDebug("MobLeashLimitListener: enabled=" + enabled + ", maxLeashCount=" + maxLeashCount);
        // Clearing first keeps entries from a previous config or limit from surviving a reload.
        leashedEntities.clear();
        leashCounts.clear();
        entityToPlayer.clear();

        // Disabling deletes the whole stored section, so nothing is restored on a later re-enable.
        if (!enabled) {
            plugin.getLeashesConfig().set("leashes", null);
            plugin.saveLeashesConfig();
            plugin.logDebug("MobLeashLimitListener: Daten bereinigt, da enabled=false");
            return;
        }

        FileConfiguration leashesConfig = plugin.getLeashesConfig();
        if (leashesConfig.contains("leashes")) {
            // getKeys(false) returns only the direct children, each an entity UUID string whose
            // value is the owning player's UUID string.
            for (String entityIdStr : leashesConfig.getConfigurationSection("leashes").getKeys(false)) {
                UUID entityId;
                try {
                    entityId = UUID.fromString(entityIdStr);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Ungültige UUID in leashes.yml: " + entityIdStr);
                    continue;
                }
                String playerIdStr = leashesConfig.getString("leashes." + entityIdStr);
                if (playerIdStr != null) {
                    try {
                        UUID playerId = UUID.fromString(playerIdStr);
                        // A pair is kept only if the server returns the entity and it is still
                        // leashed; otherwise its file entry is deleted. Entries with an unreadable
                        // entity or player UUID are only warned about and stay in the file.
                        LivingEntity entity = (LivingEntity) plugin.getServer().getEntity(entityId);
                        if (entity != null && entity.isLeashed()) {
                            Set<UUID> playerLeashedEntities = leashedEntities.computeIfAbsent(playerId, k -> new HashSet<>());
                            playerLeashedEntities.add(entityId);
                            // The count is taken from the set size, so a duplicate entity id
                            // cannot push it up.
                            leashCounts.put(playerId, playerLeashedEntities.size());
                            entityToPlayer.put(entityId, playerId);
                        } else {
                            leashesConfig.set("leashes." + entityIdStr, null);
                        }
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Ungültige Spieler-UUID in leashes.yml für Entity " + entityIdStr + ": " + playerIdStr);
                    }
                }
            }
        }

        // Adopts leashes the file did not know about: any living entity in any world held by a
        // player and not already mapped is added to the maps and written to the config.
        for (World world : plugin.getServer().getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (entity.isLeashed() && !entityToPlayer.containsKey(entity.getUniqueId()) && entity.getLeashHolder() instanceof Player) {
                    Player player = (Player) entity.getLeashHolder();
                    UUID playerId = player.getUniqueId();
                    UUID entityId = entity.getUniqueId();
                    Set<UUID> playerLeashedEntities = leashedEntities.computeIfAbsent(playerId, k -> new HashSet<>());
                    playerLeashedEntities.add(entityId);
                    leashCounts.put(playerId, playerLeashedEntities.size());
                    entityToPlayer.put(entityId, playerId);
                    leashesConfig.set("leashes." + entityId.toString(), playerId.toString());
                }
            }
        }

        // Players above a lowered limit are only told their count and the max. Their entities stay
        // leashed and tracked, and the click handler then refuses new leashes until they drop
        // below the limit.
        for (Map.Entry<UUID, Set<UUID>> entry : leashedEntities.entrySet()) {
            UUID playerId = entry.getKey();
            Set<UUID> playerLeashedEntities = entry.getValue();
            if (playerLeashedEntities.size() > maxLeashCount) {
                Player player = plugin.getServer().getPlayer(playerId);
                if (player != null && player.isOnline()) {
                    player.sendMessage(plugin.getMessage("mob-leash-limit.limit-adjusted")
                            .replace("%count%", String.valueOf(playerLeashedEntities.size()))
                            .replace("%max%", String.valueOf(maxLeashCount)));
                }
            }
        }

        leashedEntities.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        leashCounts.entrySet().removeIf(entry -> entry.getValue() == 0);
        // One save writes both the stale entries pruned in the first pass and the entries adopted
        // in the second.
        plugin.saveLeashesConfig();
        plugin.logDebug("MobLeashLimitListener: Nach Reload " + leashedEntities.size() + " Spieler mit angeleinten Tieren gefunden.");
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!enabled) return;
        if (!(event.getRightClicked() instanceof LivingEntity)) return;
        Player player = event.getPlayer();
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        UUID playerId = player.getUniqueId();
        LivingEntity entity = (LivingEntity) event.getRightClicked();
        UUID entityId = entity.getUniqueId();

        // Only clicks on a living entity with a lead in the main hand are handled; other
        // interactions pass through untouched.
        if (itemInHand != null && itemInHand.getType() == Material.LEAD) {
            // Leads released, broken or tied elsewhere since the last click no longer count.
            updateLeashCount(player);
            Set<UUID> playerLeashedEntities = leashedEntities.computeIfAbsent(playerId, k -> new HashSet<>());
            int currentCount = playerLeashedEntities.size();

            plugin.logDebug("PlayerInteractEntity: player=" + player.getName() + ", currentCount=" + currentCount + ", maxLeashCount=" + maxLeashCount);

            // The already-tracked case is checked first, so releasing works even at or over the
            // limit. Example with max 5 and 5 tracked: clicking a tracked entity drops the count
            // to 4, while clicking an untracked one sends max-reached and cancels the event.
            if (playerLeashedEntities.contains(entityId)) {
                playerLeashedEntities.remove(entityId);
                leashCounts.put(playerId, currentCount - 1);
                entityToPlayer.remove(entityId);
                plugin.getLeashesConfig().set("leashes." + entityId.toString(), null);
                plugin.saveLeashesConfig();
                player.sendMessage(plugin.getMessage("mob-leash-limit.unleashed")
                        .replace("%count%", String.valueOf(currentCount - 1)));
                // An emptied set is dropped together with its count, so the maps hold no zero
                // entries.
                if (playerLeashedEntities.isEmpty()) {
                    leashedEntities.remove(playerId);
                    leashCounts.remove(playerId);
                }
            } else if (currentCount >= maxLeashCount) {
                player.sendMessage(plugin.getMessage("mob-leash-limit.max-reached")
                        .replace("%count%", String.valueOf(maxLeashCount)));
                // Cancelling stops the interaction, so the over-limit click does not attach
                // another lead.
                event.setCancelled(true);
            } else if (!entity.isLeashed()) {
                // An animal on someone else's lead is not taken over.
                playerLeashedEntities.add(entityId);
                // The event is left uncancelled here. The new pair is written and saved at once,
                // so a restart can restore it.
                leashCounts.put(playerId, currentCount + 1);
                entityToPlayer.put(entityId, playerId);
                plugin.getLeashesConfig().set("leashes." + entityId.toString(), playerId.toString());
                plugin.saveLeashesConfig();
                player.sendMessage(plugin.getMessage("mob-leash-limit.leashed")
                        .replace("%count%", String.valueOf(currentCount + 1)));
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // While disabled, each death only clears that entity from the reverse map and the file,
        // saving once per death.
        if (!enabled) {
            UUID entityId = event.getEntity().getUniqueId();
            entityToPlayer.remove(entityId);
            plugin.getLeashesConfig().set("leashes." + entityId.toString(), null);
            plugin.saveLeashesConfig();
            return;
        }

        LivingEntity entity = event.getEntity();
        UUID entityId = entity.getUniqueId();
        // remove returns the owner, or null for an entity nobody was tracked as leading; in that
        // case nothing else happens.
        UUID playerId = entityToPlayer.remove(entityId);
        if (playerId != null) {
            // The fresh default set keeps an owner without a set from causing a null dereference;
            // removing from it changes no map.
            Set<UUID> playerLeashedEntities = leashedEntities.getOrDefault(playerId, new HashSet<>());
            playerLeashedEntities.remove(entityId);
            int newCount = playerLeashedEntities.size();
            leashCounts.put(playerId, newCount);
            plugin.getLeashesConfig().set("leashes." + entityId.toString(), null);
            plugin.saveLeashesConfig();
            if (playerLeashedEntities.isEmpty()) {
                leashedEntities.remove(playerId);
                leashCounts.remove(playerId);
            }
            // The new count is sent only if the owner is online; the tracking update happens
            // either way.
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null && player.isOnline()) {
                player.sendMessage(plugin.getMessage("mob-leash-limit.entity-died")
                        .replace("%count%", String.valueOf(newCount)));
            }
        }
    }

    /**
     * Re-checks the player's set against live entities and drops ids whose entity is not found or
     * no longer on this player's lead. Those file removals are written only by the next save call.
     */
    public void updateLeashCount(Player player) {
        UUID playerId = player.getUniqueId();
        // For an untracked player this is a detached empty set, so the pruning below changes
        // nothing stored.
        Set<UUID> playerLeashedEntities = leashedEntities.getOrDefault(playerId, new HashSet<>());
        playerLeashedEntities.removeIf(entityId -> {
            LivingEntity entity = (LivingEntity) plugin.getServer().getEntity(entityId);
            // The holder must equal this player; an entity that was unleashed or tied to another
            // holder is dropped.
            if (entity == null || !player.equals(entity.getLeashHolder())) {
                plugin.getLeashesConfig().set("leashes." + entityId.toString(), null);
                return true;
            }
            return false;
        });
        int currentCount = playerLeashedEntities.size();
        leashCounts.put(playerId, currentCount);
        // Reverse-map entries for ids just dropped from the set are removed, so the death handler
        // no longer credits them to this player.
        entityToPlayer.entrySet().removeIf(entry -> entry.getValue().equals(playerId) && !playerLeashedEntities.contains(entry.getKey()));
        if (playerLeashedEntities.isEmpty()) {
            leashedEntities.remove(playerId);
            leashCounts.remove(playerId);
        }
        // When disabled, all state for this player is cleared, and the entire stored section is
        // removed and saved.
        if (!enabled) {
            playerLeashedEntities.clear();
            leashedEntities.remove(playerId);
            leashCounts.remove(playerId);
            entityToPlayer.entrySet().removeIf(entry -> entry.getValue().equals(playerId));
            plugin.getLeashesConfig().set("leashes", null);
            plugin.saveLeashesConfig();
        }
        plugin.getLogger().info("updateLeashCount: player=" + player.getName() + ", currentCount=" + currentCount);
    }

    /**
     * Refreshes first, so the result reflects live leash holders; an untracked player yields 0.
     */
    public int getLeashCount(Player player) {
        updateLeashCount(player);
        return leashCounts.getOrDefault(player.getUniqueId(), 0);
    }
}
