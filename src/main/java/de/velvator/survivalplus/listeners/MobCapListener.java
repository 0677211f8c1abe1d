/*
 * Caps animals per chunk by tracking the UUID of each known animal under a "world,x,z" chunk key,
 * with an optional owner UUID, and mirrors that map into the mobcap config. reloadConfig rebuilds
 * the map from the file and from loaded chunks. Spawns are cancelled once a chunk's tracked count
 * reaches the cap. Right-clicks on untracked animals are cancelled the same way; otherwise the
 * clicking player is recorded as owner. Deaths remove entries. Every change rewrites the whole
 * section and saves it.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;

public class MobCapListener implements Listener {

    private final SurvivalPlus plugin;
    private boolean enabled;
    private int maxAnimalsPerChunk;
    /**
     * The cap compares against the inner map's size, so only animals registered here count, not
     * the entities actually present.
     */
    private final Map<String, Map<UUID, UUID>> chunkAnimalMap = new HashMap<>(); // chunkKey -> (animalUUID -> playerUUID)

    public MobCapListener(SurvivalPlus plugin, FileConfiguration config) {
        this.plugin = plugin;
        reloadConfig(config);
    }

    public void reloadConfig(FileConfiguration config) {
        this.enabled = config.getBoolean("mob-cap.enabled", true);
        this.maxAnimalsPerChunk = config.getInt("mob-cap.max-animals-per-chunk", 10);

        plugin.logDebug("MobCapListener: enabled=" + enabled + ", maxAnimalsPerChunk=" + maxAnimalsPerChunk);

        // Cleared first so that entries from before the reload cannot survive it.
        chunkAnimalMap.clear();
        // When disabled, the stored data is wiped and every handler returns at once.
        if (!enabled) {
            plugin.getMobCapConfig().set("mobcap", null);
            plugin.saveMobCapConfig();
            plugin.logDebug("MobCapListener: Daten bereinigt, da enabled=false");
            return;
        }

        // Lade Daten aus mobcap.yml
        FileConfiguration mobCapConfig = plugin.getMobCapConfig();
        if (mobCapConfig.contains("mobcap")) {
            for (String chunkKey : mobCapConfig.getConfigurationSection("mobcap").getKeys(false)) {
                Map<UUID, UUID> animalToPlayer = new HashMap<>();
                for (String animalIdStr : mobCapConfig.getConfigurationSection("mobcap." + chunkKey).getKeys(false)) {
                    try {
                        UUID animalId = UUID.fromString(animalIdStr);
                        String playerIdStr = mobCapConfig.getString("mobcap." + chunkKey + "." + animalIdStr);
                        if (playerIdStr != null) {
                            // An empty owner marks an animal without one.
                            UUID playerId = playerIdStr.isEmpty() ? null : UUID.fromString(playerIdStr);
                            // Überprüfe, ob das Tier noch existiert; in einem nicht geladenen Chunk
                            // ist es nicht zu finden und bleibt erhalten
                            Entity entity = plugin.getServer().getEntity(animalId);
                            // Since && binds tighter than ||, an entry is kept if the entity is an
                            // animal, or if it is not found and its chunk is unloaded. It is
                            // dropped if it is found but is not an animal, or if it is missing
                            // from a loaded chunk.
                            if (entity instanceof Animals || entity == null && !isChunkLoaded(chunkKey)) {
                                animalToPlayer.put(animalId, playerId);
                            } else {
                                // The removal only reaches disk through the full rewrite at the
                                // end of the reload.
                                mobCapConfig.set("mobcap." + chunkKey + "." + animalIdStr, null); // Entferne nicht gefundene Tiere
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Ungültige UUID in mobcap.yml: " + animalIdStr);
                    }
                }
                // A chunk whose entries were all dropped is still stored, as an empty map.
                chunkAnimalMap.put(chunkKey, animalToPlayer);
            }
        }

        // Überprüfe alle geladenen Chunks auf existierende Tiere
        for (World world : plugin.getServer().getWorlds()) {
            for (Chunk chunk : world.getLoadedChunks()) {
                String chunkKey = getChunkKey(chunk);
                // Creates a map for every loaded chunk, but empty maps write nothing when saved.
                Map<UUID, UUID> animalToPlayer = chunkAnimalMap.computeIfAbsent(chunkKey, k -> new HashMap<>());
                for (Entity entity : chunk.getEntities()) {
                    if (entity instanceof Animals) {
                        UUID id = entity.getUniqueId();
                        if (!animalToPlayer.containsKey(id)) {
                            animalToPlayer.put(id, null); // Unbekanntes Tier ohne Besitzer
                        }
                    }
                }
            }
        }

        saveChunkAnimalMap(); // Speichere bereinigte Daten
        plugin.logDebug("MobCapListener: Nach Reload " + chunkAnimalMap.size() + " Chunks mit Tieren gefunden.");
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (!enabled) return;

        LivingEntity entity = event.getEntity();
        if (!(entity instanceof Animals)) return;

        Chunk chunk = entity.getLocation().getChunk();
        String chunkKey = getChunkKey(chunk);
        Map<UUID, UUID> animalToPlayer = chunkAnimalMap.computeIfAbsent(chunkKey, k -> new HashMap<>());

        // With a cap of 10, a tenth tracked animal blocks further spawns, while at 9 the spawn
        // goes ahead and becomes the tenth.
        int animalCount = animalToPlayer.size();
        if (animalCount >= maxAnimalsPerChunk) {
            event.setCancelled(true);
            plugin.logDebug("Spawn von " + entity.getType() + " in Chunk " + chunkKey + " verhindert: Limit von " + maxAnimalsPerChunk + " erreicht.");
        } else {
            // Registriere Tier ohne Besitzer
            animalToPlayer.put(entity.getUniqueId(), null);
            // Every successful spawn rewrites and saves the file.
            saveChunkAnimalMap();
        }
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        if (!enabled) return;
        if (!(event.getRightClicked() instanceof Animals)) return;

        Player player = event.getPlayer();
        Entity entity = event.getRightClicked();
        Chunk chunk = entity.getLocation().getChunk();
        String chunkKey = getChunkKey(chunk);
        Map<UUID, UUID> animalToPlayer = chunkAnimalMap.computeIfAbsent(chunkKey, k -> new HashMap<>());

        int animalCount = animalToPlayer.size();
        // On success, put overwrites any earlier owner, so the last player to interact with the
        // animal owns it. An animal already tracked adds nothing, so the cap does not stop it.
        if (animalCount >= maxAnimalsPerChunk && !animalToPlayer.containsKey(entity.getUniqueId())) {
            event.setCancelled(true);
            // %max% in the message is replaced by the current cap.
            player.sendMessage(plugin.getMessage("mob-cap.limit-reached").replace("%max%", String.valueOf(maxAnimalsPerChunk)));
            plugin.logDebug("Interaktion mit " + entity.getType() + " in Chunk " + chunkKey + " verhindert: Limit von " + maxAnimalsPerChunk + " erreicht.");
        } else {
            // Registriere Tier mit Besitzer
            animalToPlayer.put(entity.getUniqueId(), player.getUniqueId());
            saveChunkAnimalMap();
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        if (!enabled) return;
        if (!(event.getEntity() instanceof Animals)) return;

        LivingEntity entity = event.getEntity();
        Chunk chunk = entity.getLocation().getChunk();
        String chunkKey = getChunkKey(chunk);
        // Uses get rather than computeIfAbsent, so a death in an untracked chunk creates no entry
        // and skips the save.
        Map<UUID, UUID> animalToPlayer = chunkAnimalMap.get(chunkKey);

        if (animalToPlayer != null) {
            UUID animalId = entity.getUniqueId();
            animalToPlayer.remove(animalId);
            // A chunk is dropped once its last animal dies, so the logged count is then 0.
            if (animalToPlayer.isEmpty()) {
                chunkAnimalMap.remove(chunkKey);
            }
            saveChunkAnimalMap();
            plugin.logDebug("Tier " + entity.getType() + " in Chunk " + chunkKey + " gestorben. Verbleibende Tiere: " + animalToPlayer.size());
        }
    }

    /**
     * Expects the "world,x,z" form from getChunkKey; parseInt throws on non-numeric parts.
     */
    private boolean isChunkLoaded(String chunkKey) {
        String[] parts = chunkKey.split(",");
        World world = plugin.getServer().getWorld(parts[0]);
        return world != null && world.isChunkLoaded(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private String getChunkKey(Chunk chunk) {
        // E.g. chunk 3,-2 in world "world" gives "world,3,-2".
        return chunk.getWorld().getName() + "," + chunk.getX() + "," + chunk.getZ();
    }

    /**
     * Rewrites the section from memory on each call, so entries removed in memory also leave the
     * file. A missing owner is written as "", which reloadConfig reads back as null.
     */
    private void saveChunkAnimalMap() {
        FileConfiguration mobCapConfig = plugin.getMobCapConfig();
        mobCapConfig.set("mobcap", null); // Lösche alte Daten
        for (Map.Entry<String, Map<UUID, UUID>> entry : chunkAnimalMap.entrySet()) {
            String chunkKey = entry.getKey();
            Map<UUID, UUID> animalToPlayer = entry.getValue();
            for (Map.Entry<UUID, UUID> animalEntry : animalToPlayer.entrySet()) {
                mobCapConfig.set("mobcap." + chunkKey + "." + animalEntry.getKey().toString(),
                        animalEntry.getValue() != null ? animalEntry.getValue().toString() : "");
            }
        }
        plugin.saveMobCapConfig();
    }
}
