// Stand-in for Bukkit's PlayerBedEnterEvent.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerBedEnterEvent extends PlayerEvent {
    /**
     * Drops the bed, which Bukkit keeps for getBed.
     */
    public PlayerBedEnterEvent(Player player, Block bed) {
        super(player);
    }
}
