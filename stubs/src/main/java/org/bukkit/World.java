// Stand-in for Bukkit's World: a flat world held in memory, solid ground at y 63 and below, air above.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    public static final int GROUND = 63;

    private final String name;
    private final File folder;
    private final Map<String, Block> blocks = new HashMap<>();
    private final Map<String, Object> gameRules = new HashMap<>();
    private final Map<Long, Chunk> chunks = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private Location spawn;
    private long time;

    public World(String name, File folder) {
        this.name = name;
        this.folder = folder;
        this.spawn = new Location(this, 0.5, GROUND + 1, 0.5);
    }

    public String getName() {
        return name;
    }

    public File getWorldFolder() {
        return folder;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z,
                y > GROUND ? Material.AIR : y == GROUND ? Material.GRASS_BLOCK : Material.STONE));
    }

    public Block getBlockAt(Location loc) {
        return getBlockAt(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
    }

    public int getHighestBlockYAt(int x, int z) {
        int highest = GROUND;
        for (Block b : blocks.values()) {
            if (b.getX() == x && b.getZ() == z && !b.getType().isAir() && b.getY() > highest) highest = b.getY();
        }
        while (getBlockAt(x, highest, z).getType().isAir() && highest > -64) highest--;
        return highest;
    }

    public Location getSpawnLocation() {
        return spawn.clone();
    }

    public boolean setSpawnLocation(Location location) {
        this.spawn = location.clone();
        return true;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = ((time % 24000) + 24000) % 24000;
    }

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule.getName(), value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        // A rule that was never set reads as null here, while Bukkit reports the rule's current
        // value, which starts at its default.
        return (T) gameRules.get(rule.getName());
    }

    public boolean setGameRuleValue(String rule, String value) {
        // Every value is stored as a Boolean here, so "3" becomes false, while Bukkit keeps
        // integer rules as numbers and returns false for an unknown rule name.
        gameRules.put(rule, Boolean.parseBoolean(value));
        return true;
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public List<LivingEntity> getLivingEntities() {
        return getEntitiesByClass(LivingEntity.class).stream().collect(Collectors.toList());
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).collect(Collectors.toList());
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(getEntitiesByClass(Player.class));
    }

    public Collection<Entity> getNearbyEntities(Location loc, double dx, double dy, double dz) {
        return entities.stream().filter(e -> Math.abs(e.getLocation().getX() - loc.getX()) <= dx
                && Math.abs(e.getLocation().getY() - loc.getY()) <= dy
                && Math.abs(e.getLocation().getZ() - loc.getZ()) <= dz).collect(Collectors.toList());
    }

    public Chunk getChunkAt(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(this, x, z));
    }

    /** The chunks that hold an entity, and the spawn chunk: a flat world has no others loaded. */
    public Chunk[] getLoadedChunks() {
        getChunkAt(spawn.getBlockX() >> 4, spawn.getBlockZ() >> 4);
        for (Entity e : getEntities()) getChunkAt(e.getLocation().getBlockX() >> 4, e.getLocation().getBlockZ() >> 4);
        return chunks.values().toArray(new Chunk[0]);
    }

    public boolean isChunkLoaded(int x, int z) {
        getLoadedChunks();
        return chunks.containsKey(((long) x << 32) ^ (z & 0xffffffffL));
    }

    public <T extends Entity> T spawn(Location location, Class<T> cls) {
        try {
            T entity = cls.getDeclaredConstructor().newInstance();
            entity.teleport(location);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot spawn " + cls.getSimpleName(), e);
        }
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = spawn(location, Item.class);
        item.setItemStack(stack);
        return item;
    }

    public Item dropItem(Location location, ItemStack stack) {
        // This drops at the exact location given, as dropItemNaturally does here, while Bukkit's
        // natural drop adds a small random offset.
        return dropItemNaturally(location, stack);
    }

    /**
     * The body is empty here, as is playSound's, so no player is sent particles or sounds, unlike
     * Bukkit.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    /** The stand-in's own: an entity that teleports here joins the world's list. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) entities.add(entity);
    }

    /** The stand-in's own: an entity that is removed or leaves the world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public String toString() {
        return "World{" + name + "}";
    }
}
