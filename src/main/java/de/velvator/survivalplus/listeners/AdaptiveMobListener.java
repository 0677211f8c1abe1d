package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Enemy;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;

/**
 * Each player's threat level in the mob-adapt config rises with kills. Hostile mobs that spawn
 * within 30 blocks of a player are strengthened by that player's level.
 */
public class AdaptiveMobListener implements Listener {

    private final SurvivalPlus plugin;
    // Stärkezuwachs pro Threat Level.
    // 0.1 bedeutet pro Level +10% Stärke.
    private final double SCALING_FACTOR = 0.10; 
    // Kills, die für das nächste Level nötig sind.
    private final int KILLS_PER_LEVEL = 5;
    // Das maximale Threat Level.
    private final int MAX_LEVEL = 50;

    public AdaptiveMobListener(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        // Prüfen ob der Tod durch einen Spieler ausgelöst wurde
        if (event.getEntity().getKiller() instanceof Player) {
            Player killer = event.getEntity().getKiller();
            UUID uuid = killer.getUniqueId();

            FileConfiguration mobConfig = plugin.getMobAdaptConfig();
            String uuidPath = uuid.toString();

            // Hole momentanes "Threat Level" und Kills
            int currentLevel = mobConfig.getInt(uuidPath + ".level", 0);
            int currentKills = mobConfig.getInt(uuidPath + ".kills", 0);

            currentKills++;

            // Level Hoch: Wenn X Monster gekillt wurden
            if (currentKills >= KILLS_PER_LEVEL && currentLevel < MAX_LEVEL) {
                currentLevel++;
                currentKills = 0; // Reset kills für nächstes Level
                
                // Text an Spieler
                killer.sendMessage(ChatColor.GREEN + "[SurvivalPlus] " + ChatColor.GRAY + "Die Monster werden aggressiver! (Threat Level: " + currentLevel + ")");
            }

            // Speichern
            mobConfig.set(uuidPath + ".level", currentLevel);
            mobConfig.set(uuidPath + ".kills", currentKills);
            // The config file is saved on every single kill.
            plugin.saveMobAdaptConfig();
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Read on every spawn, so changing the setting takes effect as soon as the main config is
        // reloaded.
        if (!plugin.getConfig().getBoolean("adaptive-mobs.enabled", true)) return;

        // Nur natürliche Spawns und Spawn-Eier
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.NATURAL && 
            event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER_EGG &&
            event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.DISPENSE_EGG) {
            return;
        }

        LivingEntity entity = event.getEntity();
        // Nur feindliche Mobs; friedliche (Tiere, Ambient, Wassertiere, Dorfbewohner, Golems) überspringen
        if (!(entity instanceof Enemy)) return;

        Player nearestPlayer = null;
        double minDistance = 30.0; // Nur Spieler in der Nähe beeinflussen den Mob
        
        // minDistance shrinks to each match's distance, so the last player assigned is the closest
        // one within 30 blocks.
        for (Player p : entity.getWorld().getPlayers()) {
            if (p.getLocation().distance(entity.getLocation()) <= minDistance) {
                nearestPlayer = p;
                minDistance = p.getLocation().distance(entity.getLocation());
            }
        }

        if (nearestPlayer != null) {
            applyAttributesBasedOnPlayer(entity, nearestPlayer);
        }
    }

    private void applyAttributesBasedOnPlayer(LivingEntity entity, Player player) {
        FileConfiguration mobConfig = plugin.getMobAdaptConfig();
        int level = mobConfig.getInt(player.getUniqueId().toString() + ".level", 0);
        
        if (level == 0) return; // Kein Level -> Normaler Vanilla Mob

        // Scaling Formel. (z. B. Level 10 = +100% Health)
        double multiplier = 1.0 + (level * SCALING_FACTOR);
        // Example: level 10 gives 2.0 and level 40 gives 5.0. Level 50 would give 6.0 and is
        // clamped to 5.0.
        if (multiplier > 5.0) multiplier = 5.0; // Obergrenze, ab Level 40 erreicht

        // Attribute skalieren
        if (entity.getAttribute(Attribute.GENERIC_MAX_HEALTH) != null) {
            double baseHealth = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue();
            entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(baseHealth * multiplier);
            // Sets health to the new maximum, so the mob spawns at full scaled health instead of
            // its old value.
            entity.setHealth(entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        }

        if (entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE) != null) {
            double baseDamage = entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue();
            entity.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).setBaseValue(baseDamage * multiplier);
        }

        // Name für starke Monster
        if (level >= 10) {
            entity.setCustomName(ChatColor.RED + "⚠ " + ChatColor.GRAY + "Starkes Monster (Lvl " + level + ")");
            entity.setCustomNameVisible(true);
        }
    }
}
