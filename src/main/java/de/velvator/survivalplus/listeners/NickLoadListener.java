/*
 * Restores a player's nickname on join. The value stored under the player's UUID in the nicknames
 * configuration goes through TablistManager.translateNickColors and becomes the display name.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.Manager.TablistManager;
import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Setzt beim Join den gespeicherten Nicknamen als Anzeigenamen.
 */
public class NickLoadListener implements Listener {

    private final SurvivalPlus plugin;

    public NickLoadListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * LOW priority runs ahead of NORMAL and later join handlers, so those handlers already see the
     * nickname as the display name.
     */
    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        String nick = plugin.getNicknamesConfig().getString(player.getUniqueId().toString());
        // A missing, empty or whitespace-only entry leaves the display name unchanged.
        if (nick != null && !nick.trim().isEmpty()) {
            player.setDisplayName(TablistManager.translateNickColors(nick));
        }
    }
}
