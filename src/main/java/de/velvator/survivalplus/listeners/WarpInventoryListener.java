/*
 * Handles clicks in the warp list GUI. It recognizes the view by its title and blocks every click
 * there. It then reads the warp name and owner back from the clicked item's display name and first
 * lore line, looks the warp up in WarpManager, and teleports the player to its coordinates if its
 * world is loaded.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.Manager.Warp;
import de.velvator.survivalplus.Manager.WarpManager;
import de.velvator.survivalplus.SurvivalPlus;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Teleportiert beim Klick auf einen Warp in der /warps-GUI.
 */
public class WarpInventoryListener implements Listener {

    private final SurvivalPlus plugin;
    private final WarpManager warpManager;

    public WarpInventoryListener(SurvivalPlus plugin, WarpManager warpManager) {
        this.plugin = plugin;
        this.warpManager = warpManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The view is recognized only by its exact title, gold color code included.
        if (!event.getView().getTitle().equals(ChatColor.GOLD + "Player Warps")) return;
        // Cancelled before any further check, so no item in this view can be moved, whatever was
        // clicked.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack clicked = event.getCurrentItem();
        // Empty slots and items without meta are ignored.
        if (clicked == null || !clicked.hasItemMeta()) return;

        // WarpsCommand names the item "§e<name>" and puts "§7Owner: <owner>" first in the lore.
        ItemMeta meta = clicked.getItemMeta();
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return;
        String name = ChatColor.stripColor(meta.getDisplayName());
        // Example: "§7Owner: Steve" becomes "Owner: Steve", then "Steve".
        String owner = ChatColor.stripColor(lore.get(0)).replace("Owner: ", "");

        Warp warp = warpManager.getWarp(owner, name);
        // world is null both when the warp is gone and when its world is not loaded, so one
        // message covers both cases.
        World world = warp == null ? null : Bukkit.getWorld(warp.getWorldName());
        player.closeInventory();
        if (world == null) {
            player.sendMessage(ChatColor.RED + "Dieser Warp existiert nicht mehr.");
            return;
        }
        // The new location has no yaw or pitch, so the player faces the default direction.
        player.teleport(new Location(world, warp.getX(), warp.getY(), warp.getZ()));
        player.sendMessage(ChatColor.GREEN + "Du wurdest zum Warp '" + warp.getName() + "' teleportiert.");
    }
}
