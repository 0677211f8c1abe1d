/*
 * Turns &-codes into color codes on every sign line as the sign is written, and leaves null lines
 * alone.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Übersetzt &-Farbcodes auf Schildern beim Beschreiben.
 */
public class SignColorListener implements Listener {

    private final SurvivalPlus plugin;

    public SignColorListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH runs after LOW and NORMAL handlers such as SignShopListener's onSignCreate.
     * ignoreCancelled skips signs those handlers already rejected.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSignChange(SignChangeEvent event) {
        // The event exposes four lines, indexed 0 to 3.
        for (int i = 0; i < 4; i++) {
            String line = event.getLine(i);
            if (line != null) {
                event.setLine(i, ChatColor.translateAlternateColorCodes('&', line));
            }
        }
    }
}
