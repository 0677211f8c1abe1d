/*
 * Cancels block breaking and placing inside a square around the spawn of the block's world, and
 * tells the player why. Both handlers use isProtected, which reads the on/off switch and the
 * radius from config.yml on every call and lets players with the bypass permission through.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Schützt den Bereich um den Weltspawn (Radius in x/z aus der config.yml) vor Abbauen und Bauen
 * durch Spieler ohne survivalplus.spawnprotection.bypass.
 */
public class SpawnProtectionListener implements Listener {

    private final SurvivalPlus plugin;

    public SpawnProtectionListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        if (isProtected(event.getPlayer(), event.getBlock())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.getMessage("spawn-protection.denied"));
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (isProtected(event.getPlayer(), event.getBlock())) {
            event.setCancelled(true);
            event.getPlayer().sendMessage(plugin.getMessage("spawn-protection.denied"));
        }
    }

    private boolean isProtected(Player player, Block block) {
        if (!plugin.getConfig().getBoolean("spawn-protection.enabled", true)) return false;
        // The bypass permission is checked before any coordinates, so those players are never
        // stopped.
        if (player.hasPermission("survivalplus.spawnprotection.bypass")) return false;
        int radius = plugin.getConfig().getInt("spawn-protection.radius", 16);
        Location spawn = block.getWorld().getSpawnLocation();
        // The square runs along x and z with its edges included, and height is ignored. Example
        // with radius 16 and spawn at 0/0: x and z both run from -16 to 16, a 33 × 33 column.
        return Math.abs(block.getX() - spawn.getBlockX()) <= radius && Math.abs(block.getZ() - spawn.getBlockZ()) <= radius;
    }
}
