/*
 * Gives first-time joiners a timed shield against player-versus-player damage. The join handler
 * stores an end time in milliseconds per UUID in protectedUntil, and the damage handler compares
 * it with the clock. The constructor fills the map from newbies.yml, and saveData writes the whole
 * map back. Protection set after startup only survives a restart if saveData ran before it.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Neue Spieler sind nach dem ersten Join für eine Zeit aus der config.yml vor Angriffen anderer
 * Spieler geschützt. Das Schutzende je Spieler steht in newbies.yml.
 */
public class NewbieProtectionListener implements Listener {

    private final SurvivalPlus plugin;
    private final File dataFile;
    /**
     * Epoch milliseconds at which protection ends. Entries stay in the map after they expire and
     * are saved with the rest.
     */
    private final Map<UUID, Long> protectedUntil = new HashMap<>();

    public NewbieProtectionListener(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "newbies.yml");
        FileConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
        for (String key : data.getKeys(false)) {
            // Every top-level key must be a UUID string. Otherwise UUID.fromString throws
            // IllegalArgumentException and the constructor fails.
            protectedUntil.put(UUID.fromString(key), data.getLong(key));
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Protection starts only on a player's very first join, and only while
        // newbie-protection.enabled is true (default true).
        if (player.hasPlayedBefore() || !plugin.getConfig().getBoolean("newbie-protection.enabled", true)) return;
        long minutes = plugin.getConfig().getLong("newbie-protection.duration-minutes", 30);
        // Example: the default 30 minutes gives now + 30 × 60,000 = now + 1,800,000 ms.
        protectedUntil.put(player.getUniqueId(), System.currentTimeMillis() + minutes * 60_000L);
        player.sendMessage(plugin.getMessage("newbie-protection.start").replace("%minutes%", String.valueOf(minutes)));
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim) || !(event.getDamager() instanceof Player attacker)) return;
        // Protection works both ways: a protected player can neither be hit by other players nor
        // hit them. The attacker gets the message in both cases.
        if (isProtected(victim) || isProtected(attacker)) {
            event.setCancelled(true);
            attacker.sendMessage(plugin.getMessage("newbie-protection.blocked"));
        }
    }

    private boolean isProtected(Player player) {
        // A UUID without an entry falls back to 0, which is never later than the current time, so
        // that player counts as unprotected.
        return protectedUntil.getOrDefault(player.getUniqueId(), 0L) > System.currentTimeMillis();
    }

    public void saveData() {
        // A fresh configuration is built from the map, so the saved file mirrors exactly the
        // entries held in memory.
        FileConfiguration data = new YamlConfiguration();
        protectedUntil.forEach((uuid, until) -> data.set(uuid.toString(), until));
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von newbies.yml: " + e.getMessage());
        }
    }
}
