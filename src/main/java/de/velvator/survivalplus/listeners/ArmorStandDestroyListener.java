/*
 * Lets a player right-click an armor stand to remove it, but only with the permission
 * survivalplus.armorstand.destroy. Players without the permission get a message, and the event is
 * not cancelled.
 */
package de.velvator.survivalplus.listeners;

import org.bukkit.ChatColor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;

public class ArmorStandDestroyListener implements Listener {

    @EventHandler
    public void onArmorStandInteract(PlayerInteractAtEntityEvent event) {
        if (!(event.getRightClicked() instanceof ArmorStand)) return;

        Player player = event.getPlayer();
        ArmorStand armorStand = (ArmorStand) event.getRightClicked();

        if (!player.hasPermission("survivalplus.armorstand.destroy")) {
            player.sendMessage(ChatColor.RED + "Du hast keine Berechtigung, diesen ArmorStand zu entfernen.");
            return;
        }

        armorStand.remove();
        player.sendMessage(ChatColor.YELLOW + "ArmorStand wurde erfolgreich entfernt.");
        // Cancelling stops the normal armor-stand interaction for the click that removed it.
        event.setCancelled(true);
    }
}
