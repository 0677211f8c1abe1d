/*
 * On every join, sends a colour-coded greeting and plays a sound, both taken from the lang config;
 * first and returning joins share one method and differ only in the four keys they read.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class LoginListener implements Listener {

    private final SurvivalPlus plugin;

    public LoginListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // hasPlayedBefore is false only on a player's very first join, which picks the first-join
        // keys.
        if (!player.hasPlayedBefore()) {
            sendWelcomeMessage(player, true); // Erstes Betreten
        } else {
            sendWelcomeMessage(player, false); // Wiederkehr
        }
    }

    private void sendWelcomeMessage(Player player, boolean firstJoin) {
        String messageKey = firstJoin ? "welcome.first-join-message" : "welcome.return-message";
        String soundKey = firstJoin ? "welcome.first-join-sound" : "welcome.return-sound";
        String volumeKey = firstJoin ? "welcome.first-join-sound-volume" : "welcome.return-sound-volume";
        String pitchKey = firstJoin ? "welcome.first-join-sound-pitch" : "welcome.return-sound-pitch";

        // Nachricht senden mit Farbcodes
        String rawMessage = plugin.getLangConfig().getString(messageKey, "&6Willkommen, &e{player}&6!");
        // {player} is substituted before '&' codes are translated, e.g. "&6Hi {player}" becomes
        // "§6Hi Alex".
        String message = ChatColor.translateAlternateColorCodes('&', rawMessage.replace("{player}", player.getName()));
        player.sendMessage(message);

        // Sound aus lang.yml lesen
        String soundName = plugin.getLangConfig().getString(soundKey, "ENTITY_PLAYER_LEVELUP");
        float volume = (float) plugin.getLangConfig().getDouble(volumeKey, 1.0);
        float pitch = (float) plugin.getLangConfig().getDouble(pitchKey, 1.0);

        // Sound.valueOf throws IllegalArgumentException on an unknown name. Catching it only skips
        // the sound, and the message has already been sent.
        try {
            Sound sound = Sound.valueOf(soundName); // Konvertiere String zu Sound
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Ungültiger Sound-Name in lang.yml: " + soundName);
        }
    }
}
