/*
 * Lets players lock containers and doors with a command followed by a right-click. It stops anyone
 * but the owner, listed friends or operators from opening, breaking or plate-triggering such
 * blocks, and keeps redstone from powering locked doors. Every check reads one in-memory map from
 * block location to lock record. That map is loaded from locks.yml at construction and rewritten
 * in full after each change. The command puts a player into a lock mode that ends with their next
 * right-click or after 30 seconds. A double chest gets a record on both halves, while a door or a
 * single chest gets one, so the checks also look at the other half.
 */
package de.velvator.survivalplus.util;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Acts as both listener and command executor; handlers and command share the lock map and mode
 * sets only when one instance serves both roles.
 */
public class LockSystem implements Listener, CommandExecutor {

    private final SurvivalPlus plugin;
    /**
     * Keyed by Block.getLocation values (whole coordinates, zero yaw and pitch), which
     * Location.equals compares exactly; a double chest holds two entries, a door usually only the
     * clicked half.
     */
    private final Map<Location, LockData> lockedBlocks = new HashMap<>();
    /**
     * Players whose next right-click on a block is taken as a lock request.
     */
    private final Set<UUID> lockMode = new HashSet<>();
    /**
     * Pending 30-second timeout per player in lock mode, removed when the mode ends by a click or
     * by the timeout.
     */
    private final Map<UUID, BukkitRunnable> lockTimeoutTasks = new HashMap<>();

    // Datei & Config für Persistenz
    private final File lockFile;
    /**
     * Not final because saveLocks replaces it with a fresh configuration on each write.
     */
    private FileConfiguration lockConfig;

    public LockSystem(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.lockFile = new File(plugin.getDataFolder(), "locks.yml");
        // Must be loaded before loadLocks reads its keys; a missing file gives an empty
        // configuration.
        this.lockConfig = YamlConfiguration.loadConfiguration(lockFile);
        loadLocks();
    }

    /**
     * Datenklasse für gesperrte Blöcke.
     * Enthält Besitzer-UUID und Liste von Freundes-UUIDs.
     */
    public static class LockData {
        /**
         * Stored as a UUID string and compared with player UUID strings in every access check.
         */
        private final String ownerUUID;
        private final Set<String> friendsUUID;

        public LockData(String ownerUUID) {
            this.ownerUUID = ownerUUID;
            this.friendsUUID = new HashSet<>();
        }

        public String getOwnerUUID() {
            return ownerUUID;
        }

        /**
         * Returns the live set, not a copy: loadLocks fills it through here, and saveLocks copies
         * it into a list.
         */
        public Set<String> getFriendsUUID() {
            return friendsUUID;
        }

        public void addFriend(String friendUUID) {
            friendsUUID.add(friendUUID);
        }

        public void removeFriend(String friendUUID) {
            friendsUUID.remove(friendUUID);
        }

        public boolean isFriend(String uuid) {
            return friendsUUID.contains(uuid);
        }
    }

    // --- Locks aus locks.yml laden ---
    private void loadLocks() {
        // Clearing first makes a reload replace the map rather than merge into it.
        lockedBlocks.clear();

        if (!lockFile.exists()) return;

        for (String key : lockConfig.getKeys(false)) {
            String path = key + ".";

            String owner = lockConfig.getString(path + "owner");
            List<String> friends = lockConfig.getStringList(path + "friends");

            // Location parsen: Format "world_x_y_z" (Weltname kann selbst "_" enthalten)
            String[] parts = key.split("_");
            // Keys with fewer than four parts cannot hold a world and three coordinates, so they
            // are skipped. Example: "my_world_10_64_-5" splits into five parts; the last three
            // give x 10, y 64 and z -5, and the first two rejoin as "my_world".
            if (parts.length < 4) continue;

            String worldName = String.join("_", Arrays.copyOfRange(parts, 0, parts.length - 3));
            double x = Double.parseDouble(parts[parts.length - 3]);
            double y = Double.parseDouble(parts[parts.length - 2]);
            double z = Double.parseDouble(parts[parts.length - 1]);

            // The coordinates are whole numbers as saveLocks wrote them, and yaw and pitch stay
            // zero, so this equals the Location a block at that spot reports.
            Location loc = new Location(plugin.getServer().getWorld(worldName), x, y, z);
            LockData lock = new LockData(owner);
            lock.getFriendsUUID().addAll(friends);

            lockedBlocks.put(loc, lock);
        }
    }

    // --- Locks in locks.yml speichern ---
    private void saveLocks() {
        // A fresh configuration drops the sections of locks removed since the last write, so the
        // file mirrors the map.
        lockConfig = new YamlConfiguration();

        for (Map.Entry<Location, LockData> entry : lockedBlocks.entrySet()) {
            Location loc = entry.getKey();
            LockData lock = entry.getValue();

            // Block coordinates joined by underscores; loadLocks splits from the right, so a world
            // name that contains underscores still parses.
            String key = loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();

            lockConfig.set(key + ".owner", lock.getOwnerUUID());
            // Stored as a plain list so loadLocks can read it back with getStringList.
            lockConfig.set(key + ".friends", new ArrayList<>(lock.getFriendsUUID()));
        }

        try {
            lockConfig.save(lockFile);
        } catch (IOException e) {
            // A failed write is only logged; the map keeps the change, so the file lags behind
            // until the next save succeeds.
            plugin.getLogger().severe("Konnte locks.yml nicht speichern!");
            e.printStackTrace();
        }
    }

    // --- Block sperren / Zugriff prüfen ---
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on blocks; PHYSICAL presses on the same event are handled by
        // onPressurePlateInteract.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        Location loc = block.getLocation();

        // Lockable means a block whose state holds an inventory, or any material whose name
        // contains DOOR, which includes trapdoors.
        boolean isLockable = block.getState() instanceof InventoryHolder || block.getType().name().contains("DOOR");

        // Lock-Modus aktiv?
        if (lockMode.contains(uuid)) {
            // This click uses up the mode even when the block is not lockable, and the timeout is
            // cancelled so it sends no late message.
            lockMode.remove(uuid);

            BukkitRunnable timeout = lockTimeoutTasks.remove(uuid);
            if (timeout != null) timeout.cancel();

            if (!isLockable) {
                player.sendMessage(plugin.getMessage("lock.not-lockable"));
                return;
            }

            // A lock on the other half of a double chest or door counts as well.
            Block otherHalf = getOtherHalf(block);
            if (lockedBlocks.containsKey(loc) || otherHalf != null && lockedBlocks.containsKey(otherHalf.getLocation())) {
                player.sendMessage(plugin.getMessage("lock.already-locked"));
            } else {
                lockedBlocks.put(loc, new LockData(uuid.toString()));

                // Doppelkiste sperren
                Block otherChest = getOtherChestHalf(block);
                // Each chest half gets its own record so later lookups on either half hit
                // directly; a door records only the clicked half.
                if (otherChest != null) {
                    Location otherLoc = otherChest.getLocation();
                    lockedBlocks.put(otherLoc, new LockData(uuid.toString()));
                }

                saveLocks();
                player.sendMessage(plugin.getMessage("lock.locked"));
            }

            // Cancelling keeps the locking click from also opening the container or toggling the
            // door.
            event.setCancelled(true);
            return;
        }

        // Block ist verschließbar?
        if (!isLockable) return;

        // A chest locked while it was single, and a door, have only one half recorded, so the
        // other half's lock is checked as well.
        if (!lockedBlocks.containsKey(loc)) {
            Block otherHalf = getOtherHalf(block);
            if (otherHalf == null) return;
            loc = otherHalf.getLocation();
            if (!lockedBlocks.containsKey(loc)) return;
        }

        // Zugriff prüfen
        LockData lock = lockedBlocks.get(loc);
        String playerUUID = uuid.toString();

        // Access is granted to the owner, any listed friend or an operator; for anyone else the
        // event is cancelled, so the block does not open.
        if (!lock.getOwnerUUID().equals(playerUUID)
                && !lock.isFriend(playerUUID)
                && !player.isOp()) {
            player.sendMessage(plugin.getMessage("lock.block-denied"));
            event.setCancelled(true);
        }
    }

    // --- Redstone-Signal an gesperrten Türen blocken ---
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onRedstoneChange(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        // Only materials named like doors are checked; the lock may sit on either of the door's
        // two blocks, hence the lookups above and below.
        if (block.getType().name().contains("DOOR")) {
            Location loc = block.getLocation();

            // Wenn direkt die Tür gesperrt
            LockData lock = null;
            if (lockedBlocks.containsKey(loc)) {
                lock = lockedBlocks.get(loc);
            } else {
                // Prüfe obere und untere Türhälfte
                Location above = loc.clone().add(0, 1, 0);
                Location below = loc.clone().add(0, -1, 0);
                if (lockedBlocks.containsKey(above)) {
                    lock = lockedBlocks.get(above);
                } else if (lockedBlocks.containsKey(below)) {
                    lock = lockedBlocks.get(below);
                }
            }

            if (lock == null) return; // nicht gesperrt

            // Wenn Strom gesetzt wird (Tür soll aufgehen)
            if (event.getNewCurrent() > 0) {
                // Forcing the new current to zero keeps a locked door shut no matter who placed
                // the power; a falling current passes unchanged.
                event.setNewCurrent(0); // Signal komplett blocken
            }
        }
    }

    // --- Platten / PhysicalAction (Plate öffnet Tür) ---
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPressurePlateInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.PHYSICAL) return;

        Block block = event.getClickedBlock();
        if (block == null) return;

        String typeName = block.getType().name();
        // Only pressure plates are considered among physical actions.
        if (!typeName.contains("PRESSURE_PLATE")) return;

        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Prüfe alle benachbarten Türen
        for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            Block relative = block.getRelative(face);

            // bis zu drei Blöcke in Richtung face prüfen
            for (int i = 0; i < 3; i++) {
                // Each of the four horizontal directions is scanned across the three blocks
                // starting next to the plate. Example: a door two blocks east of the plate is
                // found at i = 1.
                if (relative.getType().name().contains("DOOR")) {
                    Location doorLoc = relative.getLocation();
                    // getLockData also tries the blocks above and below, which covers a door whose
                    // lock sits on its other half.
                    LockData lock = getLockData(doorLoc);

                    if (lock != null && !hasAccess(player, lock)) {
                        // The first locked door the player may not use cancels the step, so the
                        // plate does not press.
                        event.setCancelled(true);

                        // Nachricht limitieren (3 Sekunden Cooldown)
                        long currentTime = System.currentTimeMillis();
                        Long lastMessage = lastDenyMessage.get(playerUUID);
                        // Example: after a denial shown at 1000 ms, a denial at 3500 ms is silent
                        // (2500 ms passed), but one at 4001 ms is shown.
                        if (lastMessage == null || currentTime - lastMessage > 3000) {
                            player.sendMessage(plugin.getMessage("lock.block-denied"));
                            lastDenyMessage.put(playerUUID, currentTime);
                        }
                        return;
                    }
                }
                relative = relative.getRelative(face);
            }
        }
    }

    // Cooldown für Spam-Nachrichten
    private final Map<UUID, Long> lastDenyMessage = new HashMap<>();

    // Prüft, ob Location gesperrt ist
    private boolean isLockedDoor(Location loc) {
        // Checks the exact location only, without the above and below lookups that getLockData
        // performs.
        return lockedBlocks.containsKey(loc);
    }

    // Liefert LockData für eine Tür (oder null)
    private LockData getLockData(Location loc) {
        // Falls back to the block above, then to the block below, so either door half finds the
        // lock; sideways chest partners are not covered.
        LockData lock = lockedBlocks.get(loc);
        if (lock == null) lock = lockedBlocks.get(loc.clone().add(0, 1, 0)); // obere Hälfte
        if (lock == null) lock = lockedBlocks.get(loc.clone().add(0, -1, 0)); // untere Hälfte
        return lock;
    }

    // Prüft, ob Spieler Zugriff hat
    private boolean hasAccess(Player player, LockData lock) {
        String uuid = player.getUniqueId().toString();
        // Same owner, friend or operator rule as the inline checks in the interact and break
        // handlers.
        return lock.getOwnerUUID().equals(uuid)
                || lock.isFriend(uuid)
                || player.isOp();
    }

    private Block getOtherChestHalf(Block block) {
        if (block.getType() != Material.CHEST && block.getType() != Material.TRAPPED_CHEST) return null;

        try {
            // Versuch über BlockData API
            if (!(block.getBlockData() instanceof Chest)) return null;

            Chest chestData = (Chest) block.getBlockData();
            // A SINGLE chest has no partner.
            if (chestData.getType() == Chest.Type.SINGLE) return null;

            BlockFace facing = chestData.getFacing();
            BlockFace direction;

            // A LEFT half finds its partner to the right of its facing, and a RIGHT half to the
            // left. Example: a LEFT chest facing NORTH looks EAST.
            if (chestData.getType() == Chest.Type.LEFT)
                direction = getRight(facing);
            else
                direction = getLeft(facing);

            Block otherBlock = block.getRelative(direction);
            // The neighbour must be the same material, so a plain chest is never paired with a
            // trapped one.
            if (otherBlock.getType() != block.getType()) return null;

            return otherBlock;

        } catch (Exception e) {
            // Fallback: direkt anliegende Blöcke prüfen
            for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
                Block relative = block.getRelative(face);
                // After any exception, the first same-material neighbour in north, south, east,
                // west order is taken, without checking that the two are joined.
                if (relative.getType() == block.getType()) return relative;
            }
        }

        return null;
    }

    /**
     * Returns the other half of a double chest, or of a door: the block above or below of the same
     * material. Null for any other block.
     */
    private Block getOtherHalf(Block block) {
        Block otherChest = getOtherChestHalf(block);
        // A chest partner wins; for blocks that are not doors, the chest result, possibly null, is
        // returned as is.
        if (otherChest != null || !block.getType().name().contains("DOOR")) return otherChest;
        for (BlockFace face : new BlockFace[]{BlockFace.UP, BlockFace.DOWN}) {
            // A door's partner is the same-material block above, and only then the one below.
            if (block.getRelative(face).getType() == block.getType()) return block.getRelative(face);
        }
        return null;
    }

    private BlockFace getRight(BlockFace face) {
        // Turns a horizontal face a quarter turn clockwise as seen from above; any other face
        // comes back unchanged.
        switch (face) {
            case NORTH:
                return BlockFace.EAST;
            case EAST:
                return BlockFace.SOUTH;
            case SOUTH:
                return BlockFace.WEST;
            case WEST:
                return BlockFace.NORTH;
            default:
                return face;
        }
    }

    private BlockFace getLeft(BlockFace face) {
        // Quarter turn counter-clockwise, the inverse of getRight.
        switch (face) {
            case NORTH:
                return BlockFace.WEST;
            case EAST:
                return BlockFace.NORTH;
            case SOUTH:
                return BlockFace.EAST;
            case WEST:
                return BlockFace.SOUTH;
            default:
                return face;
        }
    }

    // --- Blocks abbauen ---
    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        Location loc = block.getLocation();

        // Breaking either half of a door or double chest takes the lock of the other half.
        Block otherHalf = getOtherHalf(block);
        // When the broken block has no record of its own, the other half's record is used instead.
        if (!lockedBlocks.containsKey(loc) && otherHalf != null) loc = otherHalf.getLocation();
        if (!lockedBlocks.containsKey(loc)) return;

        LockData lock = lockedBlocks.get(loc);
        String playerUUID = player.getUniqueId().toString();

        // Friends may break a locked block, as well as the owner and operators.
        if (!lock.getOwnerUUID().equals(playerUUID) && !lock.isFriend(playerUUID) && !player.isOp()) {
            player.sendMessage(plugin.getMessage("lock.break-denied"));
            event.setCancelled(true);
            return;
        }

        // Removes the record that was found, which for a door may belong to the other half.
        lockedBlocks.remove(loc);

        Block otherChest = getOtherChestHalf(block);
        // For a double chest the partner's record is removed too, so the remaining single half
        // keeps no lock.
        if (otherChest != null) {
            lockedBlocks.remove(otherChest.getLocation());
        }

        saveLocks();
    }

    // --- Commands ---
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("lock.only-players"));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // No argument, or "lock", enters lock mode; calling it again while the mode is active only
        // reports that it is already on.
        if (args.length == 0 || args[0].equalsIgnoreCase("lock")) {
            if (lockMode.contains(uuid)) {
                player.sendMessage(plugin.getMessage("lock.mode-already"));
            } else {
                lockMode.add(uuid);
                player.sendMessage(plugin.getMessage("lock.mode-start"));

                BukkitRunnable timeout = new BukkitRunnable() {
                    @Override
                    public void run() {
                        // remove returns false when a click has already ended the mode, so the
                        // message is sent only on a real timeout.
                        if (lockMode.remove(uuid)) {
                            player.sendMessage(plugin.getMessage("lock.mode-timeout"));
                            lockTimeoutTasks.remove(uuid);
                        }
                    }
                };
                // 20 ticks per second times 30 gives 600 ticks, which is 30 seconds at the normal
                // tick rate.
                timeout.runTaskLater(plugin, 20 * 30); // 30 Sekunden Timeout
                lockTimeoutTasks.put(uuid, timeout);
            }
            return true;
        }

        String sub = args[0].toLowerCase();
        // The first block hit within five blocks along the player's line of sight, or null when
        // none is in reach.
        Block targetBlock = player.getTargetBlockExact(5);

        if (targetBlock == null) {
            player.sendMessage(plugin.getMessage("lock.no-target-block"));
            return true;
        }

        Location loc = targetBlock.getLocation();

        switch (sub) {
            case "unlock":
                // Only the record at the targeted block itself is looked up here, unlike the
                // interact and break handlers, which also try the other half.
                if (!lockedBlocks.containsKey(loc)) {
                    player.sendMessage(plugin.getMessage("lock.not-locked"));
                    return true;
                }

                LockData lockData = lockedBlocks.get(loc);
                // Unlocking is limited to the owner or an operator; friends are refused.
                if (!lockData.getOwnerUUID().equals(uuid.toString()) && !player.isOp()) {
                    player.sendMessage(plugin.getMessage("lock.no-permission-unlock"));
                    return true;
                }

                lockedBlocks.remove(loc);

                // The chest partner's record is removed too, keeping both halves in step.
                Block otherChest = getOtherChestHalf(targetBlock);
                if (otherChest != null) lockedBlocks.remove(otherChest.getLocation());

                saveLocks();
                player.sendMessage(plugin.getMessage("lock.unlocked"));
                break;

            case "friendadd":
                if (args.length < 2) {
                    player.sendMessage(plugin.getMessage("lock.friendadd.usage"));
                    return true;
                }
                if (!lockedBlocks.containsKey(loc)) {
                    player.sendMessage(plugin.getMessage("lock.not-locked"));
                    return true;
                }

                lockData = lockedBlocks.get(loc);
                if (!lockData.getOwnerUUID().equals(uuid.toString()) && !player.isOp()) {
                    player.sendMessage(plugin.getMessage("lock.no-permission-friends"));
                    return true;
                }

                // getPlayer matches online players by name, so only a player who is currently
                // online can be added or removed.
                Player friend = player.getServer().getPlayer(args[1]);
                if (friend == null) {
                    player.sendMessage(plugin.getMessage("lock.friendadd.not-found"));
                    return true;
                }

                lockData.addFriend(friend.getUniqueId().toString());

                otherChest = getOtherChestHalf(targetBlock);
                // The friend is mirrored onto the partner half's record when that record exists,
                // so both halves grant the same access.
                if (otherChest != null && lockedBlocks.containsKey(otherChest.getLocation())) {
                    lockedBlocks.get(otherChest.getLocation()).addFriend(friend.getUniqueId().toString());
                }

                saveLocks();
                player.sendMessage(plugin.getMessage("lock.friendadd.success")
                        .replace("{player}", friend.getName()));
                break;

            case "friendremove":
                if (args.length < 2) {
                    player.sendMessage(plugin.getMessage("lock.friendremove.usage"));
                    return true;
                }
                if (!lockedBlocks.containsKey(loc)) {
                    player.sendMessage(plugin.getMessage("lock.not-locked"));
                    return true;
                }

                lockData = lockedBlocks.get(loc);
                if (!lockData.getOwnerUUID().equals(uuid.toString()) && !player.isOp()) {
                    player.sendMessage(plugin.getMessage("lock.no-permission-friends"));
                    return true;
                }

                friend = player.getServer().getPlayer(args[1]);
                if (friend == null) {
                    player.sendMessage(plugin.getMessage("lock.friendremove.not-found"));
                    return true;
                }

                // Removing a name that is not in the set leaves it unchanged, yet the code still
                // saves and reports success.
                lockData.removeFriend(friend.getUniqueId().toString());

                otherChest = getOtherChestHalf(targetBlock);
                if (otherChest != null && lockedBlocks.containsKey(otherChest.getLocation())) {
                    lockedBlocks.get(otherChest.getLocation()).removeFriend(friend.getUniqueId().toString());
                }

                saveLocks();
                player.sendMessage(plugin.getMessage("lock.friendremove.success")
                        .replace("{player}", friend.getName()));
                break;

            default:
                player.sendMessage(plugin.getMessage("lock.unknown-subcommand"));
        }

        // Returning true marks the command as handled, so the server never prints the usage text.
        return true;
    }

}
