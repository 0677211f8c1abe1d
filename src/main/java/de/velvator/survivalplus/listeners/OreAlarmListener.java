/*
 * Watches block breaks for a fixed set of valuable ores and counts them per player and per ore
 * type within 30-second windows. When a count reaches the configured threshold, it sends a
 * formatted alert to every online op or holder of "survivalplus.orealarm" and restarts that
 * counter. Counters live only in memory and are cleared on reload.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class OreAlarmListener implements Listener {

    /**
     * Length of one counting window; it is also shown to recipients as %seconds% (30).
     */
    private static final long TIME_FRAME_MILLIS = 30 * 1000L; // 30 Sekunden
    private final SurvivalPlus plugin;
    /**
     * Player UUID to per-ore counters, so diamonds and gold, for example, are counted separately.
     */
    private final Map<UUID, Map<Material, OreData>> playerOreData = new HashMap<>();

    private FileConfiguration config;

    /**
     * Alert threshold from "ore-alarm.threshold", default 10; it is read again on every reload.
     */
    private int threshold;

    public OreAlarmListener(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig();
        loadSettings();
    }

    private void loadSettings() {
        threshold = config.getInt("ore-alarm.threshold", 10);
    }

    /**
     * Clearing the counters restarts every window under the new settings.
     */
    public void reloadConfig(FileConfiguration newConfig) {
        this.config = newConfig;
        loadSettings();
        playerOreData.clear();
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Material blockType = event.getBlock().getType();

        if (!isMonitoredOre(blockType)) {
            return;
        }

        UUID playerId = player.getUniqueId();
        long now = System.currentTimeMillis();

        playerOreData.putIfAbsent(playerId, new HashMap<>());
        Map<Material, OreData> oreMap = playerOreData.get(playerId);

        // A new counter starts at 0 with the current time, so the else branch below raises it to 1
        // for this first break.
        oreMap.putIfAbsent(blockType, new OreData(0, now));
        OreData data = oreMap.get(blockType);

        // Zeitfenster überprüfen
        if (now - data.startTime > TIME_FRAME_MILLIS) {
            data.count = 1;
            data.startTime = now;
        }
        else {
            data.count++;
        }

        oreMap.put(blockType, data);

        // The local value shadows the field and currently equals the configured threshold.
        int threshold = calculateDynamicThreshold(playerId, blockType);

        if (data.count >= threshold) {
            String oreName = prettifyMaterialName(blockType);

            String rawMessage = plugin.getLangConfig().getString("orealarm.message",
                    "§c[Erz-Alarm] Spieler §e%player% §chat in %seconds% Sekunden ungewöhnlich viele %ore% abgebaut: §e%count%");

            String message = rawMessage
                    .replace("%player%", player.getName())
                    .replace("%ore%", oreName)
                    .replace("%count%", Integer.toString(data.count))
                    .replace("%seconds%", Long.toString(TIME_FRAME_MILLIS / 1000L));

            // Recipients are filtered by op status or permission, so the miner sees the alert only
            // if they pass that filter too.
            Bukkit.getOnlinePlayers().stream()
                    .filter(p -> p.isOp() || p.hasPermission("survivalplus.orealarm"))
                    .forEach(p -> p.sendMessage(message));

            // After an alert the counter restarts at 0 from now, so the next break within 30 s
            // counts as 1.
            data.count = 0;
            data.startTime = now;
        }
    }

    private boolean isMonitoredOre(Material material) {
        return switch (material) {
            case DIAMOND_ORE, DEEPSLATE_DIAMOND_ORE,
                 REDSTONE_ORE, DEEPSLATE_REDSTONE_ORE,
                 GOLD_ORE, DEEPSLATE_GOLD_ORE,
                 IRON_ORE, DEEPSLATE_IRON_ORE,
                 LAPIS_ORE, DEEPSLATE_LAPIS_ORE,
                 EMERALD_ORE, DEEPSLATE_EMERALD_ORE -> true;
            default -> false;
        };
    }

    /**
     * Returns the configured threshold regardless of player or ore.
     */
    private int calculateDynamicThreshold(UUID playerId, Material ore) {

        return threshold;
    }

    /**
     * Example: DEEPSLATE_DIAMOND_ORE becomes "deepslate_diamond_ore", then "deepslate_diamond
     * Erz", then "Tiefgeschichtetes diamond Erz", and stays that way after capitalising. "_ore"
     * must be replaced before "deepslate_" so the prefix rule still matches.
     */
    private String prettifyMaterialName(Material material) {
        String name = material.name().toLowerCase();
        name = name.replace("_ore", " Erz");
        name = name.replace("deepslate_", "Tiefgeschichtetes ");
        name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        return name;
    }

    /**
     * Mutable window state per player and ore: the count in the current window and the time the
     * window started.
     */
    private static class OreData {
        int count;
        long startTime;

        OreData(int count, long startTime) {
            this.count = count;
            this.startTime = startTime;
        }
    }
}
