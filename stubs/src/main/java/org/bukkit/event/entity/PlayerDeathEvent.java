// Stand-in for Bukkit's PlayerDeathEvent: a player dies; drops and keepInventory.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private boolean keepInventory;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, int droppedExp, String deathMessage) {
        // droppedExp and deathMessage are ignored; keepInventory stays false.
        super(player, drops);
    }

    @Override
    public Player getEntity() { return (Player) entity; }
    public boolean getKeepInventory() { return keepInventory; }
}
