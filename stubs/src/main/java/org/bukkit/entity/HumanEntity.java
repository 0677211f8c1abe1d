// Stand-in for Bukkit's HumanEntity: a living entity with an inventory, an ender chest, a game mode and an open view.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends LivingEntity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Inventory enderChest = new Inventory(this, InventoryType.ENDER_CHEST, 27, "Ender Chest");
    private final InventoryView craftingView = new InventoryView(this, new CraftingInventory(this));
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(EntityType type) {
        super(type);
    }

    @Override
    public PlayerInventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public GameMode getGameMode() { return gameMode; }
    /**
     * Fires no game-mode change event here, unlike Bukkit for a player.
     */
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    public InventoryView getOpenInventory() {
        return openView == null ? craftingView : openView;
    }

    public InventoryView openInventory(Inventory inv) {
        InventoryView view = new InventoryView(this, inv);
        openInventory(view);
        return openView == view ? view : null;
    }

    /** Opens the view unless a listener cancels the open event; an open view is closed first. */
    public void openInventory(InventoryView view) {
        if (openView != null) closeInventory();
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) openView = view;
    }

    /**
     * The location and force arguments are ignored here.
     */
    public InventoryView openWorkbench(org.bukkit.Location location, boolean force) {
        return openInventory(new CraftingInventory(this));
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
