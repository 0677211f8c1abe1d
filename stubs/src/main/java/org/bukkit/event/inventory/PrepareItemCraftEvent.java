// Stand-in for Bukkit's PrepareItemCraftEvent: the crafting matrix changed and a result is about to show.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;

public class PrepareItemCraftEvent extends InventoryEvent {
    public PrepareItemCraftEvent(CraftingInventory what, InventoryView view, boolean isRepair) {
        super(view);
    }

    @Override
    public CraftingInventory getInventory() { return (CraftingInventory) view.getTopInventory(); }
}
