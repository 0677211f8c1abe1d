// Stand-in for Bukkit's PlayerBedLeaveEvent.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedLeaveEvent extends PlayerEvent {
    /**
     * Drops the bed, which Bukkit keeps for getBed.
     */
    public PlayerBedLeaveEvent(Player player, Block bed) {
        super(player);
    }
}
