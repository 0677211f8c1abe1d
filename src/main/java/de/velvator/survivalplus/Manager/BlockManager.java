/*
 * Keeps, for each player UUID, the set of player UUIDs that player has blocked, and mirrors that
 * map into blocks.yml in the plugin's data folder. The constructor creates the file if needed and
 * fills the map from it. Each change (block, unblock, clear) updates the map and then rewrites the
 * whole file, while the query methods read only the map.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class BlockManager {

    private final SurvivalPlus plugin;
    /**
     * Keyed by the blocker's UUID; unblockPlayer removes an entry once its set becomes empty.
     */
    private final Map<UUID, Set<UUID>> blockedPlayers = new HashMap<>();
    private File blocksFile;
    private FileConfiguration blocksConfig;

    public BlockManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        blocksFile = new File(plugin.getDataFolder(), "blocks.yml");
        if (!blocksFile.exists()) {
            try {
                blocksFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        blocksConfig = YamlConfiguration.loadConfiguration(blocksFile);
        loadBlocks();
    }

    private void saveBlocks() {
        // Drop entries of players that no longer block anyone
        for (String key : blocksConfig.getKeys(false)) {
            blocksConfig.set(key, null);
        }
        for (UUID key : blockedPlayers.keySet()) {
            List<String> uuids = new ArrayList<>();
            for (UUID uuid : blockedPlayers.get(key)) {
                uuids.add(uuid.toString());
            }
            blocksConfig.set(key.toString(), uuids);
        }
        try {
            blocksConfig.save(blocksFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void loadBlocks() {
        blockedPlayers.clear();
        for (String key : blocksConfig.getKeys(false)) {
            // A key or list entry that is not a valid UUID makes UUID.fromString throw
            // IllegalArgumentException, which escapes the constructor.
            UUID blockerUUID = UUID.fromString(key);
            List<String> blockedUUIDs = blocksConfig.getStringList(key);
            Set<UUID> blockedSet = new HashSet<>();
            for (String uuidStr : blockedUUIDs) {
                blockedSet.add(UUID.fromString(uuidStr));
            }
            blockedPlayers.put(blockerUUID, blockedSet);
        }
    }

    public void blockPlayer(Player blocker, Player toBlock) {
        // Creates the blocker's set on first use; blocking the same player twice leaves one entry
        // because the set ignores duplicates, but the file is still rewritten.
        blockedPlayers.computeIfAbsent(blocker.getUniqueId(), k -> new HashSet<>()).add(toBlock.getUniqueId());
        saveBlocks();
    }

    public void unblockPlayer(Player blocker, Player toUnblock) {
        Set<UUID> blocked = blockedPlayers.get(blocker.getUniqueId());
        if (blocked != null) {
            blocked.remove(toUnblock.getUniqueId());
            // Dropping the empty set keeps saveBlocks from writing a blocker key with an empty
            // list.
            if (blocked.isEmpty()) {
                blockedPlayers.remove(blocker.getUniqueId());
            }
            // Nothing is saved when the blocker had no entry.
            saveBlocks();
        }
    }

    public boolean hasBlocked(Player blocker, Player potentialBlocked) {
        return blockedPlayers.getOrDefault(blocker.getUniqueId(), Collections.emptySet()).contains(potentialBlocked.getUniqueId());
    }

    public Set<UUID> getBlockedPlayers(Player player) {
        // Returns the stored set itself, or an immutable empty set for a player who blocks nobody.
        return blockedPlayers.getOrDefault(player.getUniqueId(), Collections.emptySet());
    }

    public void clear(Player player) {
        blockedPlayers.remove(player.getUniqueId());
        saveBlocks();
    }

}
