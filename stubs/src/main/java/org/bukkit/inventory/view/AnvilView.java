// Stand-in for Bukkit's AnvilView: the view of a working anvil, its three slots over the player's inventory.
package org.bukkit.inventory.view;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class AnvilView extends InventoryView {
    public AnvilView(HumanEntity player, Inventory top) {
        super(player, top);
    }
}
