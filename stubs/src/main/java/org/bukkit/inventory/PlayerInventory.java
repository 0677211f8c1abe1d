// Stand-in for Bukkit's PlayerInventory: 36 storage slots, the held slot and the armor.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {
    private int heldSlot;

    public PlayerInventory(HumanEntity holder) {
        super(holder, InventoryType.PLAYER, 41, "Inventory");
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }

    @Override
    public ItemStack[] getStorageContents() {
        return java.util.Arrays.copyOf(getContents(), 36);
    }

    public ItemStack getItemInMainHand() {
        // The held slot stays 0 here; Bukkit follows the selected hotbar slot.
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
    }
}
