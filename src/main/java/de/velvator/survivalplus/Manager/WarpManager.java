/*
 * Keeps player warps in a map loaded from warps.yml when the object is constructed. addWarp and
 * removeWarp change the map and the YAML tree together and save the file immediately. loadWarps
 * depends on loadWarpsFile having set warpsConfig first, which the constructor guarantees by
 * calling them in that order.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps warps in memory under "owner:name" and persists them to warps.yml under
 * "warps.<owner>:<name>"; an entry under an older key is moved there on load.
 */
public class WarpManager {

    private final SurvivalPlus plugin;
    private File warpsFile;
    private FileConfiguration warpsConfig;

    private final Map<String, Warp> warps = new HashMap<>();

    public WarpManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        loadWarpsFile();
        loadWarps();
    }

    private void loadWarpsFile() {
        warpsFile = new File(plugin.getDataFolder(), "warps.yml");
        if (!warpsFile.exists()) {
            // Copies the bundled default only when the file is missing, so existing warps are
            // never overwritten.
            plugin.saveResource("warps.yml", false);
        }
        warpsConfig = YamlConfiguration.loadConfiguration(warpsFile);
    }

    public void saveWarpsFile() {
        try {
            warpsConfig.save(warpsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Konnte warps.yml nicht speichern!");
            e.printStackTrace();
        }
    }

    private void loadWarps() {
        warps.clear();
        if (warpsConfig.contains("warps")) {
            for (String key : warpsConfig.getConfigurationSection("warps").getKeys(false)) {
                String path = "warps." + key;
                String owner = warpsConfig.getString(path + ".owner");
                String name = warpsConfig.getString(path + ".name");
                ItemStack item = warpsConfig.getItemStack(path + ".item");
                // Missing coordinates read as 0.0, and a missing world name is passed on as null.
                double x = warpsConfig.getDouble(path + ".location.x");
                double y = warpsConfig.getDouble(path + ".location.y");
                double z = warpsConfig.getDouble(path + ".location.z");
                String worldName = warpsConfig.getString(path + ".location.world");

                Warp warp = new Warp(owner, name, item, worldName, x, y, z);
                // Two entries with the same owner and name collapse into one map entry; the later
                // one read wins.
                warps.put(owner + ":" + name, warp);
                if (!key.equals(owner + ":" + name)) {
                    // The entry is moved to its "owner:name" key only in memory; the file keeps
                    // the old key until the next saveWarpsFile call.
                    warpsConfig.set(path, null);
                    saveWarpToConfig(warp);
                }
            }
        }
    }

    public void addWarp(Warp warp) {
        warps.put(warp.getOwner() + ":" + warp.getName(), warp);
        saveWarpToConfig(warp);
        saveWarpsFile();
    }

    private void saveWarpToConfig(Warp warp) {
        String path = "warps." + warp.getOwner() + ":" + warp.getName();
        warpsConfig.set(path + ".owner", warp.getOwner());
        warpsConfig.set(path + ".name", warp.getName());
        warpsConfig.set(path + ".item", warp.getItem());
        warpsConfig.set(path + ".location.x", warp.getX());
        warpsConfig.set(path + ".location.y", warp.getY());
        warpsConfig.set(path + ".location.z", warp.getZ());
        warpsConfig.set(path + ".location.world", warp.getWorldName());
    }

    public Map<String, Warp> getWarps() {
        // Returns the live map, so changes made through it are not written to warps.yml.
        return warps;
    }

    public Warp getWarp(String owner, String name) {
        return warps.get(owner + ":" + name);
    }

    public int getWarpCountForPlayer(String playerName) {
        int count = 0;
        for (Warp w : warps.values()) {
            // The owner match ignores case, while getWarp and removeWarp need the exact case of
            // the key.
            if (w.getOwner().equalsIgnoreCase(playerName)) count++;
        }
        return count;
    }

    public boolean removeWarp(String owner, String name) {
        String key = owner + ":" + name;
        if (!warps.containsKey(key)) return false;

        warps.remove(key);
        String path = "warps." + owner + ":" + name;
        // Setting the path to null removes the whole warp section before the file is saved.
        warpsConfig.set(path, null);
        saveWarpsFile();
        return true;
    }
}
