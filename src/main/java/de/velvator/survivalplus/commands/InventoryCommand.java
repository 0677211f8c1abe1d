/*
 * Opens a named player's live inventory for the sender when that player is online, and only
 * reports back when the player is known but offline. Viewing anyone other than oneself needs an
 * extra permission, and each opening and offline lookup is logged. Click and drag listeners cancel
 * edits in any inventory whose holder is a read-only SnapshotHolder. Messages come from the
 * language file without fallback texts.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public class InventoryCommand implements CommandExecutor, Listener {
    private final SurvivalPlus plugin;

    public InventoryCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
        // The constructor registers the listener itself, so each instance that is created adds
        // another set of event handlers.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Tags an inventory with a player's UUID and a read-only flag. The listeners recognise such
     * inventories by this holder type and block edits only when the flag is set.
     */
    public static class SnapshotHolder implements InventoryHolder {
        private final UUID targetUuid;
        private final boolean readOnly;

        public SnapshotHolder(UUID targetUuid, boolean readOnly) {
            this.targetUuid = targetUuid;
            this.readOnly = readOnly;
        }

        public UUID getTargetUuid() {
            return targetUuid;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        @Override
        public Inventory getInventory() {
            // Returns no inventory, because the holder only serves as a marker that the listeners
            // read through Inventory.getHolder.
            return null;
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration lang = plugin.getLangConfig();
        if (!(sender instanceof Player player)) {
            sender.sendMessage(lang.getString("player-only"));
            return true;
        }
        if (!player.hasPermission("survivalplus.inventory.own")) {
            player.sendMessage(lang.getString("no-permission"));
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(lang.getString("inventory.usage"));
            return true;
        }
        String targetName = args[0];
        // The offline lookup returns an object even for unknown names, so the checks below on its
        // name and play history decide whether the player exists.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        Player onlineTarget = Bukkit.getPlayerExact(targetName);
        // Live-Bearbeitung nur für online Spieler
        if (onlineTarget != null && onlineTarget.isOnline()) {
            // The self check compares names ignoring case, so a player who types their own name in
            // any case needs only the own permission.
            if (!player.getName().equalsIgnoreCase(targetName) && !player.hasPermission("survivalplus.inventory.others")) {
                player.sendMessage(lang.getString("no-permission-others-inv"));
                return true;
            }
            // Arbeite direkt auf dem Inventar des Ziels
            PlayerInventory targetInv = onlineTarget.getInventory();
            // Opens the target's real PlayerInventory, so every change the viewer makes applies to
            // the target at once. Its holder is the player, not a SnapshotHolder, so the listeners
            // below let those edits through.
            player.openInventory(targetInv);
            player.sendMessage(lang.getString("inventory.opened").replace("%player%", targetName));
            plugin.getLogger().log(Level.INFO, "Inventar von " + targetName + " (online) wurde von " + player.getName() + " geöffnet.");
            return true;
        }
        // Offline-Spieler: keine Live-Bearbeitung
        if (target.getName() != null && target.hasPlayedBefore()) {
            if (!player.getName().equalsIgnoreCase(targetName) && !player.hasPermission("survivalplus.inventory.others")) {
                player.sendMessage(lang.getString("no-permission-others-inv"));
                return true;
            }
            player.sendMessage(lang.getString("inventory.offline-not-editable"));
            plugin.getLogger().log(Level.INFO, "Inventar von " + targetName + " ist offline — Live-Bearbeitung nicht möglich.");
            return true;
        }
        player.sendMessage(lang.getString("player-not-found"));
        return true;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // The event's inventory is the top one, so every click in the view is cancelled, including
        // clicks in the viewer's own inventory below. The message is sent once per click.
        if (holder instanceof SnapshotHolder sh && sh.isReadOnly()) {
            if (event.getWhoClicked() instanceof Player) {
                Player p = (Player) event.getWhoClicked();
                FileConfiguration lang = plugin.getLangConfig();
                p.sendMessage(lang.getString("inventory.read-only"));
            }
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags are cancelled the same way, because a drag can place items without producing a
        // click event.
        InventoryHolder holder = event.getInventory().getHolder();
        if (holder instanceof SnapshotHolder sh && sh.isReadOnly()) {
            if (event.getWhoClicked() instanceof Player) {
                Player p = (Player) event.getWhoClicked();
                FileConfiguration lang = plugin.getLangConfig();
                p.sendMessage(lang.getString("inventory.read-only"));
            }
            event.setCancelled(true);
        }
    }
}
