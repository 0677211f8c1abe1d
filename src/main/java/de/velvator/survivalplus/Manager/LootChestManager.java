/*
 * Spawns chests filled with randomly rolled items at random spots around the origin of one
 * configured world, lets players list and teleport to them, and removes them when they are emptied
 * or expire. The constructor reads settings, restores surviving chests from lootchests.yml and
 * starts three repeating tasks: a respawn that clears the active chests and places new ones, a
 * once-a-minute expiry sweep, and a periodic reset of per-player loot counts. activeChests and
 * chestSpawnTimes hold the same locations and are changed together, and changes are written back
 * through saveActiveChests. Inventory events enforce the per-player limit and delete a chest once
 * a player closes it empty.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves both as the listener for chest inventory events and as the executor for the lootchests
 * and tploot commands, so both paths share the same in-memory chest list.
 */
public class LootChestManager implements Listener, CommandExecutor {

    private final SurvivalPlus plugin;
    /**
     * Block-aligned locations of the chests being managed, in spawn order, which is also the order
     * /lootchests lists them. Lookups use Location equality, which also compares yaw and pitch, so
     * entries are built from whole block coordinates with zero rotation to match what a chest
     * block reports.
     */
    private final List<Location> activeChests = new ArrayList<>();
    /**
     * Spawn time in epoch milliseconds per chest. The expiry sweep and the saved file both read
     * this map, so a location in activeChests without an entry here is never expired.
     */
    private final Map<Location, Long> chestSpawnTimes = new HashMap<>();
    private final List<LootItem> lootItems = new ArrayList<>();

    /**
     * Chests each player has emptied since the last reset. It is cleared wholesale by the reset
     * task and is not saved, so it also starts empty after a restart.
     */
    private final Map<UUID, Integer> playerLootCount = new HashMap<>();

    /**
     * Chest lifetime in milliseconds; the default of 10 minutes becomes 600000.
     */
    private final long despawnMillis;
    private final int maxActiveChests;
    private final int maxLootPerPlayer;
    /**
     * Reset period in milliseconds, converted to ticks when the reset task is scheduled.
     */
    private final long lootLimitResetMillis;

    /** Splits "world_x_y_z" at the underscores before the three coordinates. */
    private static final String KEY_SPLIT = "_(?=-?\\d+(_-?\\d+){0,2}$)";

    private final File lootChestFile;
    /**
     * Replaced by a fresh configuration on every save, so after a save it holds exactly the
     * contents of chestSpawnTimes.
     */
    private FileConfiguration lootChestConfig;

    public LootChestManager(SurvivalPlus plugin) {
        this.plugin = plugin;

        lootChestFile = new File(plugin.getDataFolder(), "lootchests.yml");
        lootChestConfig = YamlConfiguration.loadConfiguration(lootChestFile);

        // The loot table is read before any chest can be spawned and filled.
        loadLootFromConfig();

        FileConfiguration cfg = plugin.getConfig();
        // Minutes to milliseconds: 10 * 60 * 1000 = 600000.
        despawnMillis = cfg.getLong("lootchest.despawn-minutes", 10) * 60L * 1000L;
        maxActiveChests = cfg.getInt("lootchest.max-active-chests", 10);
        maxLootPerPlayer = cfg.getInt("lootchest.max-loot-per-player", 3);
        lootLimitResetMillis = cfg.getLong("lootchest.loot-limit-reset-minutes", 60) * 60L * 1000L;

        // Erst nach despawnMillis laden, da die Ablaufprüfung darauf basiert
        loadActiveChests();

        // The spawn task runs with zero delay, so when lootchest.enabled is true its first run
        // comes almost at once and clears the chests just restored above.
        startChestSpawnTask();
        startChestDespawnTask();
        startLootLimitResetTask();
    }

    /**
     * Each key in lootchests.yml maps "world_x_y_z" to a spawn time. Expired entries have their
     * chest block removed, and fresh entries whose block is still a chest become active again.
     * Because saveActiveChests rebuilds the file from chestSpawnTimes, every entry not restored
     * here (expired, no longer a chest, world not loaded, malformed key) is gone from the file
     * afterwards.
     */
    private void loadActiveChests() {
        // With no file there is nothing to restore, and returning here also skips the save, so no
        // file is created at this point.
        if (!lootChestFile.exists()) return;

        long now = System.currentTimeMillis();
        List<Location> toRemoveFile = new ArrayList<>();

        for (String key : lootChestConfig.getKeys(false)) {
            try {
                long spawnTime = lootChestConfig.getLong(key);

                // Example: with despawnMillis 600000, a chest spawned 700000 ms ago is expired and
                // only its block is cleaned up.
                if (now - spawnTime >= despawnMillis) {
                    // Only the last three '_' split, so a world name may contain '_' itself.
                    String[] parts = key.split(KEY_SPLIT);
                    // A key without three trailing integer coordinates gives fewer than four parts
                    // and is skipped.
                    if (parts.length == 4) {
                        World w = Bukkit.getWorld(parts[0]);
                        if (w != null) {
                            int x = Integer.parseInt(parts[1]);
                            int y = Integer.parseInt(parts[2]);
                            int z = Integer.parseInt(parts[3]);

                            Location loc = new Location(w, x, y, z);
                            // Only a chest block is cleared, so a different block placed at that
                            // spot stays.
                            if (loc.getBlock().getType() == Material.CHEST) {
                                loc.getBlock().setType(Material.AIR);
                            }

                            toRemoveFile.add(loc);
                        }
                    }
                    // Expired entries never reach the active collections.
                    continue;
                }

                String[] parts = key.split(KEY_SPLIT);
                // Example: "my_world_10_64_-5" splits into "my_world", "10", "64" and "-5".
                if (parts.length == 4) {
                    World w = Bukkit.getWorld(parts[0]);
                    if (w != null) {
                        int x = Integer.parseInt(parts[1]);
                        int y = Integer.parseInt(parts[2]);
                        int z = Integer.parseInt(parts[3]);

                        Location loc = new Location(w, x, y, z);
                        // A block that is no longer a chest is not restored as an active chest.
                        if (loc.getBlock().getType() == Material.CHEST) {
                            activeChests.add(loc);
                            chestSpawnTimes.put(loc, spawnTime);
                        } else {
                            toRemoveFile.add(loc);
                        }
                    }
                }

            } catch (Exception e) {
                // A bad entry, such as a non-integer coordinate, is logged by key and the loop
                // moves on to the next one.
                plugin.getLogger().warning("Fehler beim Laden einer Lootkiste: " + key);
            }
        }

        for (Location loc : toRemoveFile) {
            String key = loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
            lootChestConfig.set(key, null);
        }
        // Writes back only the chests restored above.
        saveActiveChests();
    }

    /**
     * Builds a new configuration from chestSpawnTimes instead of editing the loaded one, so no
     * stale key can survive a save. The key format must stay the same as in removeChestData and as
     * the split in loadActiveChests. On an I/O error the failure is logged and the in-memory state
     * is kept.
     */
    private void saveActiveChests() {
        lootChestConfig = new YamlConfiguration();
        for (Map.Entry<Location, Long> entry : chestSpawnTimes.entrySet()) {
            Location loc = entry.getKey();
            String key = loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
            lootChestConfig.set(key, entry.getValue());
        }
        try {
            lootChestConfig.save(lootChestFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Konnte lootchests.yml nicht speichern!");
            e.printStackTrace();
        }
    }

    /**
     * Drops one chest from both collections and rewrites the file. The block itself is not
     * touched, so callers clear it first.
     */
    private void removeChestData(Location loc) {
        activeChests.remove(loc);
        chestSpawnTimes.remove(loc);
        String key = loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
        lootChestConfig.set(key, null);
        saveActiveChests();
    }

    /**
     * Rebuilds the loot table from lootchest.items, with one LootItem per child section in key
     * order. A missing section leaves the table empty, so chests are placed without contents.
     */
    private void loadLootFromConfig() {
        FileConfiguration cfg = plugin.getConfig();
        lootItems.clear();
        if (cfg.isConfigurationSection("lootchest.items")) {
            for (String key : cfg.getConfigurationSection("lootchest.items").getKeys(false)) {
                lootItems.add(new LootItem(cfg, "lootchest.items." + key));
            }
        }
    }

    /**
     * A tick is 50 ms at 20 ticks per second, so 60 minutes gives 3600000 / 50 = 72000 ticks, used
     * as both the delay and the period.
     */
    private void startLootLimitResetTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                playerLootCount.clear();
            }
        }.runTaskTimer(plugin, lootLimitResetMillis / 50, lootLimitResetMillis / 50);
    }

    private void startChestSpawnTask() {
        // Minutes to ticks: 30 * 60 * 20 = 36000.
        long intervalTicks = plugin.getConfig().getLong("lootchest.interval-minutes", 30) * 60L * 20L;
        // Read once when the task is created, unlike the enabled flag, which is read on every run.
        int spawnCount = plugin.getConfig().getInt("lootchest.spawn-count", 3);

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!plugin.getConfig().getBoolean("lootchest.enabled", true)) return;

                // Each run first removes all existing chests, so only the chests of the latest run
                // remain, apart from those already looted or expired.
                clearAllActiveChests();

                // An attempt can place nothing (cap reached, world missing, liquid below), so
                // fewer than spawnCount chests may appear while the broadcast is still sent.
                for (int i = 0; i < spawnCount; i++) spawnRandomLootChest();

                Bukkit.broadcastMessage(color(plugin.getLangConfig().getString("lootchest.spawn-simple",
                        "&aNeue Loot-Kisten sind gespawnt!")));
            }
        }.runTaskTimer(plugin, 0, intervalTicks);
    }

    /**
     * Runs every 1200 ticks (one minute), so a chest can outlast despawnMillis by up to a minute.
     * Removal goes through the iterator so the list can shrink while it is being looped over.
     */
    private void startChestDespawnTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                Iterator<Location> it = activeChests.iterator();

                while (it.hasNext()) {
                    Location loc = it.next();
                    Long spawnTime = chestSpawnTimes.get(loc);

                    if (spawnTime == null) continue;

                    if (now - spawnTime >= despawnMillis) {
                        if (loc.getBlock().getType() == Material.CHEST) {
                            loc.getBlock().setType(Material.AIR);
                        }

                        chestSpawnTimes.remove(loc);
                        it.remove();

                        Bukkit.broadcastMessage(color(plugin.getLangConfig().getString("lootchest.despawn-msg",
                                "&eEine Lootkiste ist von selbst verschwunden.")));
                    }
                }

                // Saves after every sweep, even when nothing expired.
                saveActiveChests();
            }
        }.runTaskTimer(plugin, 20 * 60, 20 * 60);
    }

    private void clearAllActiveChests() {
        // Loops over a copy because removeChestData removes entries from activeChests. Each chest
        // causes one file write.
        for (Location loc : new ArrayList<>(activeChests)) {
            if (loc.getBlock().getType() == Material.CHEST) {
                loc.getBlock().setType(Material.AIR);
            }
            removeChestData(loc);
        }
        activeChests.clear();
        chestSpawnTimes.clear();
    }


    /**
     * Picks a random column, rejects liquid spots, places and fills a chest, then records and
     * saves it.
     */
    private void spawnRandomLootChest() {
        // After a respawn run has cleared the list, this cap only matters when spawn-count is
        // greater than max-active-chests.
        if (activeChests.size() >= maxActiveChests) return;

        World world = Bukkit.getWorld(plugin.getConfig().getString("lootchest.world", "world"));
        if (world == null) return;

        int radius = plugin.getConfig().getInt("lootchest.spawn-radius", 500);
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // nextInt(origin, bound) excludes the bound, so a radius of 500 gives x and z in
        // -500..499.
        int x = r.nextInt(-radius, radius);
        int z = r.nextInt(-radius, radius);
        int y = world.getHighestBlockYAt(x, z);

        Location loc = new Location(world, x, y, z);

        // Kein Spawn auf Wasser, Lava oder Wasserpflanzen
        Material below = world.getBlockAt(x, y - 1, z).getType();
        Material top = loc.getBlock().getType();
        // Checks the top block of the column and the block under it, so chests never sit on
        // liquid or water plants.
        if (top == Material.WATER || top == Material.LAVA || below == Material.WATER || below == Material.LAVA ||
                below == Material.KELP || below == Material.SEAGRASS || below == Material.TALL_SEAGRASS) {
            return;
        }

        // If the block at the highest point is occupied, the chest goes one block above it.
        if (loc.getBlock().getType() != Material.AIR) loc.add(0, 1, 0);
        loc.getBlock().setType(Material.CHEST);

        // The cast holds because the block was just set to a chest.
        Chest chest = (Chest) loc.getBlock().getState();
        fillChestWithRandomLoot(chest.getInventory());

        activeChests.add(loc);
        // Recorded before the save so the file includes the new chest.
        chestSpawnTimes.put(loc, System.currentTimeMillis());

        saveActiveChests();

        // Adding 0.5 on x and z and 1 on y centres the effect just above the chest.
        world.spawnParticle(Particle.FIREWORK, loc.clone().add(0.5, 1, 0.5), 20, 0.3, 0.5, 0.3);
        world.playSound(loc, Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
    }

    /**
     * Each LootItem is rolled on its own, so a chest can receive none or all of them. addItem
     * stacks matching items, and any leftover that does not fit is not kept.
     */
    private void fillChestWithRandomLoot(Inventory inv) {
        inv.clear();
        Random random = new Random();
        for (LootItem lootItem : lootItems) {
            if (lootItem.shouldSpawn(random)) {
                inv.addItem(lootItem.createStack(random));
            }
        }
    }


    /**
     * Both commands pass the same player and permission checks first. false is returned only for a
     * command name not handled here.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            sender.sendMessage(color(plugin.getLangConfig().getString("lootchest.player-only", "")));
            return true;
        }

        if (!p.hasPermission("survivalplus.lootchests")) {
            p.sendMessage(color(plugin.getLangConfig().getString("lootchest.no-permission", "")));
            return true;
        }

        if (cmd.getName().equalsIgnoreCase("lootchests")) {
            if (activeChests.isEmpty()) {
                p.sendMessage(color(plugin.getLangConfig().getString("lootchest.no-chests", "")));
                return true;
            }

            p.sendMessage(color(plugin.getLangConfig().getString("lootchest.list-header", "")));

            for (Location loc : activeChests) {
                String coords = loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ();

                // Each line's click runs /tploot with the world and block coordinates, feeding the
                // teleport branch below.
                TextComponent msg = new TextComponent(ChatColor.AQUA + " - " + coords + " " + ChatColor.GREEN + "[TP]");
                msg.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/tploot " + loc.getWorld().getName() + " " + loc.getBlockX() + " " + loc.getBlockY() + " " + loc.getBlockZ()));
                msg.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new ComponentBuilder(color(plugin.getLangConfig().getString("lootchest.list-tp-hover", ""))).create()));

                p.spigot().sendMessage(msg);
            }
            return true;

        } else if (cmd.getName().equalsIgnoreCase("tploot")) {
            if (!p.isOp() && !p.hasPermission("survivalplus.lootchests")) return true;

            // Expects exactly: world x y z.
            if (args.length != 4) {
                p.sendMessage(color(plugin.getLangConfig().getString("lootchest.tp-usage", "")));
                return true;
            }

            World w = Bukkit.getWorld(args[0]);
            if (w == null) {
                p.sendMessage(color(plugin.getLangConfig().getString("lootchest.tp-world-not-found", "")));
                return true;
            }

            try {
                double x = Double.parseDouble(args[1]);
                double y = Double.parseDouble(args[2]);
                double z = Double.parseDouble(args[3]);

                // Teleports only onto a current chest. The parsed numbers are compared by block,
                // so "10.7" matches a chest at x 10. Non-numeric input is caught below.
                if (!isActiveChestLocation(new Location(w, x, y, z))) {
                    p.sendMessage(color(plugin.getLangConfig().getString("lootchest.tp-invalid-coords", "")));
                    return true;
                }

                // Adding 0.5 on x and z centres the player on the block; y is used as given.
                p.teleport(new Location(w, x + 0.5, y, z + 0.5));
                p.sendMessage(color(plugin.getLangConfig().getString("lootchest.tp-success", "")));
            } catch (NumberFormatException e) {
                p.sendMessage(color(plugin.getLangConfig().getString("lootchest.tp-invalid-coords", "")));
            }
            return true;
        }

        return false;
    }


    /**
     * Cancelling blocks a player at the limit from opening any active loot chest; other chests
     * open as usual.
     */
    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof Chest chest)) return;

        if (activeChests.contains(chest.getLocation())) {
            UUID uuid = player.getUniqueId();
            int looted = playerLootCount.getOrDefault(uuid, 0);
            if (looted >= maxLootPerPlayer) {
                player.sendMessage(color(plugin.getLangConfig().getString("lootchest.limit-reached",
                        "&cDu hast dein Loot-Limit erreicht!")));
                event.setCancelled(true);
            }
        }
    }

    /**
     * A chest counts as looted only when it is closed with every slot empty. A player already at
     * the limit gets no count and the chest stays for others.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        InventoryHolder holder = event.getInventory().getHolder();
        if (!(holder instanceof Chest chest)) return;

        Location chestLoc = chest.getLocation();

        if (activeChests.contains(chestLoc) && isInventoryEmpty(event.getInventory())) {
            UUID uuid = player.getUniqueId();
            int looted = playerLootCount.getOrDefault(uuid, 0);
            if (looted >= maxLootPerPlayer) return;

            // Example: with a limit of 3 and a count of 2, the count becomes 3 and the chest is
            // removed, so the player's next open of an active chest is cancelled.
            playerLootCount.put(uuid, looted + 1);

            chestLoc.getBlock().setType(Material.AIR);
            removeChestData(chestLoc);

            Bukkit.broadcastMessage(color(plugin.getLangConfig().getString("lootchest.removed-msg",
                    "&aEine Lootkiste wurde geleert und entfernt.")));
        }
    }

    /**
     * Matches by world and block coordinates only, so fractional coordinates and rotation do not
     * matter, unlike contains on activeChests.
     */
    private boolean isActiveChestLocation(Location target) {
        for (Location loc : activeChests) {
            if (loc.getWorld() != null && loc.getWorld().equals(target.getWorld())
                    && loc.getBlockX() == target.getBlockX()
                    && loc.getBlockY() == target.getBlockY()
                    && loc.getBlockZ() == target.getBlockZ()) {
                return true;
            }
        }
        return false;
    }

    private boolean isInventoryEmpty(Inventory inventory) {
        for (ItemStack item : inventory.getContents()) {
            // An empty slot can be null or AIR, and both count as empty.
            if (item != null && item.getType() != Material.AIR) return false;
        }
        return true;
    }

    /**
     * One loot table entry read from a config section: material, optional display name,
     * enchantments, spawn chance and an amount range.
     */
    private static class LootItem {
        private final Material material;
        private final String name;
        private final Map<Enchantment, Integer> enchantments = new HashMap<>();
        private final double chance;
        private final int min;
        private final int max;

        LootItem(FileConfiguration cfg, String path) {
            // An unknown material name makes Material.valueOf throw IllegalArgumentException,
            // which nothing here catches. Defaults give one stone with chance 1.0.
            material = Material.valueOf(cfg.getString(path + ".material", "STONE"));
            name = cfg.getString(path + ".name", null);
            chance = cfg.getDouble(path + ".chance", 1.0);
            min = cfg.getInt(path + ".min", 1);
            max = cfg.getInt(path + ".max", 1);

            if (cfg.isConfigurationSection(path + ".enchantments")) {
                for (String enchKey : cfg.getConfigurationSection(path + ".enchantments").getKeys(false)) {
                    // Keys are upper-cased before lookup, and unknown enchantment names are
                    // skipped.
                    Enchantment ench = Enchantment.getByName(enchKey.toUpperCase());
                    if (ench != null) {
                        enchantments.put(ench, cfg.getInt(path + ".enchantments." + enchKey));
                    }
                }
            }
        }

        boolean shouldSpawn(Random r) {
            // nextDouble is in [0, 1), so a chance of 1.0 or more always spawns and 0.25 spawns
            // about one roll in four.
            return r.nextDouble() <= chance;
        }

        ItemStack createStack(Random r) {
            // The amount is uniform over min..max inclusive: min 2 and max 5 give 2 + nextInt(4),
            // so 2 to 5.
            int amt = min + r.nextInt(max - min + 1);
            ItemStack stack = new ItemStack(material, amt);
            ItemMeta meta = stack.getItemMeta();
            if (name != null) meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            stack.setItemMeta(meta);

            for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
                // The unsafe variant skips level limits and item compatibility checks, so
                // configured values are applied as written.
                stack.addUnsafeEnchantment(e.getKey(), e.getValue());
            }
            return stack;
        }
    }

    private String color(String msg) {
        // null becomes an empty string, so a missing language key sends an empty message.
        return ChatColor.translateAlternateColorCodes('&', msg == null ? "" : msg);
    }
}
