/*
 * Turns a click in the home-list inventory into a teleport. The view title is matched against the
 * configured GUI title, the clicked item's display name becomes the home name, and the coordinates
 * stored under that name in the player's section of the homes config build the target location.
 * Each failure path sends a message and closes the inventory.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClickListener implements Listener {

    private final SurvivalPlus plugin;

    public InventoryClickListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        FileConfiguration lang = plugin.getLangConfig();
        String guiTitle = event.getView().getTitle();
        String homeGuiTitle = lang.getString("homelist.gui-title", "Deine Homes"); // Keine Farbcodes

        // An exact, case-sensitive comparison, so clicks in every other inventory pass through
        // uncancelled.
        if (!guiTitle.equals(homeGuiTitle)) {
            plugin.getLogger().log(Level.FINE, "Ignoriere Klick in GUI mit Titel: " + guiTitle);
            return;
        }

        plugin.getLogger().log(Level.FINE, "Verarbeite Klick in Home-Liste GUI für Spieler: " + event.getWhoClicked().getName());
        // Cancelled before the item checks, so clicks on empty slots or items without meta still
        // cannot move items in this view.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player) || event.getCurrentItem() == null
                || !event.getCurrentItem().hasItemMeta()) return;

        Player player = (Player) event.getWhoClicked();
        // Only the "§a" prefix is stripped, and the path key is lower-cased, e.g. "§aBase" gives
        // the name "Base" and the path homes.<uuid>.base.
        String homeName = event.getCurrentItem().getItemMeta().getDisplayName().replace("§a", "");
        String path = "homes." + player.getUniqueId().toString() + "." + homeName.toLowerCase();
        FileConfiguration homes = plugin.getHomesConfig();

        // Covers a home deleted while the list was open.
        if (!homes.contains(path)) {
            player.sendMessage(lang.getString("homelist.home-deleted", "§cDieses Home existiert nicht mehr!"));
            player.closeInventory();
            return;
        }

        String worldName = homes.getString(path + ".world");
        World world = plugin.getServer().getWorld(worldName);
        if (world == null) {
            player.sendMessage(lang.getString("homelist.world-not-found", "§cDie Welt dieses Homes existiert nicht!"));
            player.closeInventory();
            return;
        }

        // Missing coordinate, yaw or pitch keys read as 0.0.
        Location loc = new Location(world,
                homes.getDouble(path + ".x"),
                homes.getDouble(path + ".y"),
                homes.getDouble(path + ".z"),
                (float) homes.getDouble(path + ".yaw"),
                (float) homes.getDouble(path + ".pitch"));

        player.teleport(loc);
        player.sendMessage(lang.getString("homelist.teleported", "§aZum Home %name% teleportiert!").replace("%name%", homeName));
        player.closeInventory();
    }
}
