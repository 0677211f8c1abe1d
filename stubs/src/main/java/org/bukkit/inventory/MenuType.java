// Stand-in for Bukkit's MenuType: the anvil menu, which makes an anvil view for a player.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.view.AnvilView;

public final class MenuType {
    public static final MenuType ANVIL = new MenuType();

    private MenuType() {
    }

    public AnvilView create(HumanEntity player, String title) {
        return new AnvilView(player, new Inventory(player, InventoryType.ANVIL, 3, title));
    }
}
