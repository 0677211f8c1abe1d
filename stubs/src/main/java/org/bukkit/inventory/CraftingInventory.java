// Stand-in for Bukkit's CraftingInventory: a 3 x 3 matrix and a result slot.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {
    private ItemStack result;

    public CraftingInventory(InventoryHolder holder) {
        super(holder, InventoryType.WORKBENCH, 9, "Crafting");
    }

    public ItemStack[] getMatrix() {
        return getContents();
    }

    public void setMatrix(ItemStack[] contents) {
        setContents(contents);
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
