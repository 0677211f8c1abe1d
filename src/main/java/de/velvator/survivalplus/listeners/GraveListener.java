/*
 * Turns each death without keep-inventory into a grave: the death spot is saved in the graves
 * config, a chest is placed at the death block or the first free block up to ten above, and the
 * drops are moved into it. An invisible, named armor stand above the chest acts as its label. Two
 * maps keyed by the chest's block location link each grave to its owner and its stand, and isOwner
 * reads the first. A delayed task removes the chest after despawnTime seconds, and a repeating
 * poll removes it once it is emptied or no longer a chest; both clear the label through
 * removeArmorStand.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class GraveListener implements Listener {
    private final SurvivalPlus plugin;
    /**
     * Keys come from Block.getLocation(), so isOwner only matches a location equal to a block's
     * own location, with whole-number coordinates.
     */
    private final HashMap<Location, UUID> graveOwners = new HashMap<>(); // Koordinate -> UUID des Besitzers
    private final HashMap<Location, UUID> graveArmorStands = new HashMap<>(); // Kiste -> UUID des Armor Stands
    /**
     * Seconds until a grave despawns; a negative value schedules no timed despawn.
     */
    private long despawnTime;

    public GraveListener(SurvivalPlus plugin) {
        this.plugin = plugin;
        reloadConfig(plugin.getConfig());
    }

    /**
     * Only affects graves created afterwards, because each despawn task fixes its delay when it is
     * scheduled.
     */
    public void reloadConfig(FileConfiguration config) {
        despawnTime = config.getLong("graves.despawn-time", 1800);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // With keep-inventory there are no drops to move, so no grave is made.
        if (event.getKeepInventory()) return;

        Player player = event.getEntity();
        UUID playerId = player.getUniqueId();
        FileConfiguration gravesConfig = plugin.getGravesConfig();
        FileConfiguration lang = plugin.getLangConfig();

        Location deathLocation = player.getLocation().clone();
        Block block = deathLocation.getBlock();

        // One record per player UUID, so a later death overwrites the earlier one. It is written
        // before the chest search, so it holds the exact death position, not a chest raised above
        // it.
        gravesConfig.set("graves." + playerId.toString() + ".world", deathLocation.getWorld().getName());
        gravesConfig.set("graves." + playerId.toString() + ".x", deathLocation.getX());
        gravesConfig.set("graves." + playerId.toString() + ".y", deathLocation.getY());
        gravesConfig.set("graves." + playerId.toString() + ".z", deathLocation.getZ());
        plugin.saveGravesConfig();

        // If all eleven blocks are occupied, no chest is placed and the drops stay normal drops,
        // unless the death block already is a chest.
        if (block.isEmpty() || block.getType().isAir()) {
            block.setType(Material.CHEST);
        } else {
            for (int i = 1; i <= 10; i++) {
                Block above = block.getRelative(0, i, 0);
                if (above.isEmpty() || above.getType().isAir()) {
                    above.setType(Material.CHEST);
                    block = above;
                    deathLocation = block.getLocation();
                    break;
                }
            }
        }

        if (block.getType() == Material.CHEST) {
            Chest chest = (Chest) block.getState();
            // Was nicht in die Kiste passt, bleibt als normaler Drop erhalten
            List<ItemStack> leftovers = new ArrayList<>();
            for (ItemStack item : event.getDrops()) {
                if (item != null && item.getType() != Material.AIR) {
                    // addItem returns the stacks that did not fit, and these are collected as
                    // leftovers.
                    leftovers.addAll(chest.getInventory().addItem(item).values());
                }
            }
            // After this only the leftovers drop on the ground; everything else is in the chest.
            event.getDrops().clear();
            event.getDrops().addAll(leftovers);

            graveOwners.put(block.getLocation(), playerId);
            // These are the exact death coordinates if the chest sits at the death block; they are
            // block-aligned if it was raised.
            player.sendMessage(String.format(lang.getString("graves.created", "§aDein Grab wurde bei x=%.2f, y=%.2f, z=%.2f erstellt!"),
                    deathLocation.getX(), deathLocation.getY(), deathLocation.getZ()));

            // Armor Stand über der Kiste spawnen
            Location standLocation = block.getLocation().add(0.5, 1.2, 0.5);
            // Offset 0.5/1.2/0.5 from the block corner centres the label above the chest.
            ArmorStand stand = deathLocation.getWorld().spawn(standLocation, ArmorStand.class);
            stand.setVisible(false); // Unsichtbar
            stand.setCustomName("§cGrab von " + player.getName()); // Hologramm-Text
            stand.setCustomNameVisible(true); // Hologramm sichtbar
            stand.setMarker(true); // Keine Bounding Box
            stand.setGravity(false); // Fällt nicht
            stand.setInvulnerable(true); // Kann nicht zerstört werden
            stand.setSilent(true); // Keine Sounds
            stand.setSmall(true); // Kleiner Armor Stand
            graveArmorStands.put(block.getLocation(), stand.getUniqueId());

            // The delay is converted from seconds to ticks at 20 per second, e.g. the default 1800
            // gives 36000 ticks, 30 minutes.
            if (despawnTime >= 0) {
                final Block graveBlock = block;
                final Location graveLocation = graveBlock.getLocation();
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // A block that is no longer a chest, for example one already removed by
                        // the poll, is left alone and no message is sent.
                        if (graveBlock.getType() == Material.CHEST) {
                            graveBlock.setType(Material.AIR);
                            graveOwners.remove(graveLocation);
                            removeArmorStand(graveLocation);
                            player.sendMessage(String.format(lang.getString("graves.despawned", "§cDein Grab bei x=%.2f, y=%.2f, z=%.2f ist verschwunden!"),
                                    graveLocation.getX(), graveLocation.getY(), graveLocation.getZ()));
                        }
                    }
                }.runTaskLater(plugin, despawnTime * 20L);
            }

            final Block chestBlockFinal = block;
            // The first check runs after 20 ticks, and later checks run every 60 ticks, about
            // every three seconds.
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Stops polling once the block is no longer a chest, such as after the timed
                    // despawn or a break; the name tag and the entry go with it.
                    if (chestBlockFinal.getType() != Material.CHEST) {
                        graveOwners.remove(chestBlockFinal.getLocation());
                        removeArmorStand(chestBlockFinal.getLocation());
                        cancel();
                        return;
                    }
                    Chest c = (Chest) chestBlockFinal.getState();
                    boolean empty = true;
                    // Any non-null, non-air stack means the grave still holds loot.
                    for (ItemStack item : c.getInventory().getContents()) {
                        if (item != null && item.getType() != Material.AIR) {
                            empty = false;
                            break;
                        }
                    }
                    if (empty) {
                        c.getBlock().setType(Material.AIR);
                        graveOwners.remove(c.getLocation());
                        removeArmorStand(c.getLocation());
                        player.sendMessage(String.format(lang.getString("graves.emptied", "§7Dein Grab bei x=%.2f, y=%.2f, z=%.2f wurde geleert."),
                                (double) c.getX(), (double) c.getY(), (double) c.getZ()));
                        cancel();
                    }
                }
            }.runTaskTimer(plugin, 20L, 60L);
        }
    }

    /**
     * The id is taken out of the map first, so a second call for the same location, as from both
     * tasks, returns early.
     */
    private void removeArmorStand(Location chestLocation) {
        UUID standId = graveArmorStands.remove(chestLocation);
        if (standId == null) return;
        Entity entity = Bukkit.getEntity(standId);
        if (entity != null && entity instanceof ArmorStand) {
            entity.remove();
        }
    }

    /**
     * True only if a grave is registered at exactly this location and its owner UUID equals the
     * player's.
     */
    public boolean isOwner(Player player, Location location) {
        return graveOwners.getOrDefault(location, null) != null && graveOwners.get(location).equals(player.getUniqueId());
    }
}
