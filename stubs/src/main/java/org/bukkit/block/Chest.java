// Stand-in for Bukkit's Chest block state: a container with a 27-slot inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    public Chest(Block block) {
        super(block);
        this.inventory = new Inventory(this, 27, "Chest");
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
