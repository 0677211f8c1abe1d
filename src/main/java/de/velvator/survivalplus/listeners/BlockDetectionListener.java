package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Überwacht Command-Blöcke und Structure-Blöcke.
 * Erkennt, ob Spieler solche Blöcke im Inventar haben (onPlayerJoin, onPickUp, onInventoryClick),
 * entfernt sie ggf. und informiert online Spieler mit Permission "survivalplus.notify".
 * Falls ein Spieler versucht, einen verbotenen Block zu platzieren, wird dies auch gecancelt.
 */
public class BlockDetectionListener implements Listener {

    /**
     * Only used to read config.yml; every handler reads the settings again, so config changes
     * apply to the next event.
     */
    private final SurvivalPlus plugin;

    // Konstruktor: Plugin referenziert, um auf config zuzugreifen
    public BlockDetectionListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    // ----------------------------------------------------------------------------
    // 1) EVENT-HANDLER: Bei jedem Join das Inventar auf Command-/Structure-Blöcke durchsuchen
    // ----------------------------------------------------------------------------
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // On join the player gets no chat message, but disabled blocks are still removed and
        // admins are still notified.
        scanAndHandle(player, false);
    }

    // ----------------------------------------------------------------------------
    // 2) EVENT-HANDLER: Beim Aufsammeln eines Items (z.B. Command-Block auf der Erde)
    // ----------------------------------------------------------------------------
    @EventHandler
    public void onPickUp(EntityPickupItemEvent event) {
        // Nur wenn ein Spieler aufnimmt
        if (!(event.getEntity() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getEntity();
        // Scans the player's whole inventory, not only the picked-up stack, and tells the player
        // about any removal. The stack enters the inventory after this event, so the scan runs
        // one tick later.
        Bukkit.getScheduler().runTask(plugin, () -> scanAndHandle(player, true));
    }

    // ----------------------------------------------------------------------------
    // 3) EVENT-HANDLER: Wenn der Spieler sein Inventar verändert (z.B. Shift-Click)
    // ----------------------------------------------------------------------------
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) {
            return;
        }
        Player player = (Player) event.getWhoClicked();
        // Any click by a player, in any open inventory view, triggers a full scan of that player's
        // own inventory.
        scanAndHandle(player, true);
    }

    // ----------------------------------------------------------------------------
    // 4) EVENT-HANDLER: Wenn ein Spieler einen Block platziert
    // ----------------------------------------------------------------------------
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // Admins dürfen alles - wir blockieren nur für Nicht-Admins
        if (player.hasPermission("survivalplus.notify")) {
            return;
        }

        Material placed = event.getBlock().getType();
        // Both settings default to true, so a missing config key leaves the block allowed.
        boolean cmdBlocksEnabled = plugin.getConfig()
                .getBoolean("blocks.command-blocks.enabled", true);
        boolean structBlocksEnabled = plugin.getConfig()
                .getBoolean("blocks.structure-blocks.enabled", true);

        // Wenn command blocks deaktiviert und der Spieler will einen Command-Block platzieren
        if (!cmdBlocksEnabled && placed == Material.COMMAND_BLOCK) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "[SurvivalPlus] Du darfst diesen Block hier nicht platzieren!");
            return;
        }
        // Wenn structure blocks deaktiviert und der Spieler will einen Structure-Block platzieren
        if (!structBlocksEnabled && placed == Material.STRUCTURE_BLOCK) {
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "[SurvivalPlus] Du darfst diesen Block hier nicht platzieren!");
            return;
        }
    }

    // ----------------------------------------------------------------------------
    // scanAndHandle(): Geht das Inventar des Spielers durch, prüft auf CMD/Struct-Blöcke,
    // entfernt sie ggf. und informiert Admins (mit Permission "survivalplus.notify").
    // ----------------------------------------------------------------------------
    private void scanAndHandle(Player player, boolean notifyPlayer) {
        // Wenn Spieler selber Admin (Notify-Permission) ist, dann entfernen wir nix.
        if (player.hasPermission("survivalplus.notify")) {
            // Because of this early return, the scanned player never has the notify permission and
            // so never appears among the admins who receive the notice.
            return;
        }

        Inventory inv = player.getInventory();
        // These flags record possession whether or not the block type is enabled; the enabled
        // check comes later.
        boolean hadCommand = false;
        boolean hadStructure = false;

        // Lade Settings aus config.yml
        boolean cmdBlocksEnabled = plugin.getConfig()
                .getBoolean("blocks.command-blocks.enabled", true);
        boolean structBlocksEnabled = plugin.getConfig()
                .getBoolean("blocks.structure-blocks.enabled", true);
        boolean notifyAdmins = plugin.getConfig()
                .getBoolean("blocks.notify-admins-on-possession", true);

        // Durchsuche das Inventar auf Command-/Structure-Blöcke
        for (ItemStack item : inv.getContents()) {
            // Empty slots are null in getContents().
            if (item == null)
                continue;

            Material type = item.getType();
            if (type == Material.COMMAND_BLOCK) {
                hadCommand = true;
            }
            if (type == Material.STRUCTURE_BLOCK) {
                hadStructure = true;
            }
        }

        // Wenn command-Blöcke verboten und Spieler hat einen im Inventar:
        if (!cmdBlocksEnabled && hadCommand) {
            // Removes every stack of this material, whatever its amount.
            inv.remove(Material.COMMAND_BLOCK);
            if (notifyPlayer) {
                player.sendMessage(ChatColor.RED
                        + "[SurvivalPlus] Command-Blöcke wurden aus deinem Inventar entfernt, da sie deaktiviert sind.");
            }
        }

        // Wenn structure-Blöcke verboten und Spieler hat einen im Inventar:
        if (!structBlocksEnabled && hadStructure) {
            inv.remove(Material.STRUCTURE_BLOCK);
            if (notifyPlayer) {
                player.sendMessage(ChatColor.RED
                        + "[SurvivalPlus] Structure-Blöcke wurden aus deinem Inventar entfernt, da sie deaktiviert sind.");
            }
        }

        // Informiere alle online Spieler mit Permission survivalplus.notify,
        // wenn der Spieler einen Block besaß, der deaktiviert war
        if (notifyAdmins && (hadCommand || hadStructure)) {
            // This can run even when both types are enabled; notifyOnlineAdmins then sends
            // nothing, because each message also requires its type to be disabled.
            notifyOnlineAdmins(player.getName(), hadCommand, hadStructure, cmdBlocksEnabled, structBlocksEnabled);
        }
    }

    private void notifyOnlineAdmins(String playerName,
            boolean hadCommand, boolean hadStructure,
            boolean cmdEnabled, boolean structEnabled) {

        // The prefix is built once and shared by every recipient and message.
        String prefix = ChatColor.GRAY + "[" + ChatColor.GREEN + "SurvivalPlus" + ChatColor.GRAY + "] ";
        // Für jeden online Spieler: Wenn Permission „survivalplus.notify“ besitzt, bekommt er Infos
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (!admin.hasPermission("survivalplus.notify")) {
                continue;
            }
            if (hadCommand && !cmdEnabled) {
                String msg = prefix + ChatColor.RED
                        + "Spieler " + ChatColor.YELLOW + playerName
                        + ChatColor.RED + " hatte einen Command-Block im Inventar, der entfernt wurde.";
                admin.sendMessage(msg);
            }
            if (hadStructure && !structEnabled) {
                String msg = prefix + ChatColor.RED
                        + "Spieler " + ChatColor.YELLOW + playerName
                        + ChatColor.RED + " hatte einen Structure-Block im Inventar, der entfernt wurde.";
                admin.sendMessage(msg);
            }
        }
    }
}
