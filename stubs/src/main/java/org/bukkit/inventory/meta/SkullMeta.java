// Stand-in for Bukkit's SkullMeta: the player a head shows.
package org.bukkit.inventory.meta;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

/**
 * Keeps only the owner's UUID, resolving it through Bukkit.getOfflinePlayer and saving it as
 * skull-owner text.
 */
public class SkullMeta extends StandInItemMeta {
    private UUID owner;

    public OfflinePlayer getOwningPlayer() {
        return owner == null ? null : Bukkit.getOfflinePlayer(owner);
    }

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player == null ? null : player.getUniqueId();
        return true;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (owner != null) map.put("skull-owner", owner.toString());
        return map;
    }

    @Override
    public void deserialize(Map<String, Object> map) {
        super.deserialize(map);
        if (map.get("skull-owner") instanceof String s) owner = UUID.fromString(s);
    }
}
