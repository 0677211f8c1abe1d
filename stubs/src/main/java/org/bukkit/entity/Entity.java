// Stand-in for Bukkit's Entity: an entity in a stand-in world with its location, name, tags, vehicle and passengers.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

public class Entity {
    private final EntityType type;
    private UUID uuid = UUID.randomUUID();
    private Location location;
    private String customName;
    private boolean customNameVisible, invulnerable, silent, gravity = true, dead;
    private final Set<String> tags = new HashSet<>();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private final PersistentDataContainer data = new PersistentDataContainer();

    protected Entity(EntityType type) {
        this.type = type;
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    protected void setUniqueId(UUID uuid) { this.uuid = uuid; }
    /**
     * Null here until the first teleport, while a Bukkit entity always has a location.
     */
    public Location getLocation() { return location == null ? null : location.clone(); }
    public World getWorld() { return location == null ? null : location.getWorld(); }
    public String getCustomName() { return customName; }
    public void setCustomName(String name) { this.customName = name; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public void setGravity(boolean gravity) { this.gravity = gravity; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public boolean isDead() { return dead; }
    public String getName() { return customName != null ? customName : type.name(); }

    /**
     * Always returns true here, where Bukkit can refuse a teleport.
     */
    public boolean teleport(Location to) {
        World from = getWorld();
        if (from != null && from != to.getWorld()) from.removeEntity(this);
        this.location = to.clone();
        if (!dead) to.getWorld().addEntity(this);
        for (Entity passenger : passengers) passenger.location = to.clone();
        return true;
    }

    public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        if (getWorld() != null) getWorld().removeEntity(this);
    }

    public List<Entity> getPassengers() { return new ArrayList<>(passengers); }
    public Entity getVehicle() { return vehicle; }
    public boolean isInsideVehicle() { return vehicle != null; }

    public boolean addPassenger(Entity passenger) {
        if (passenger.vehicle != null) passenger.leaveVehicle();
        passengers.add(passenger);
        passenger.vehicle = this;
        passenger.location = getLocation();
        return true;
    }

    public boolean removePassenger(Entity passenger) {
        if (!passengers.remove(passenger)) return false;
        passenger.vehicle = null;
        return true;
    }

    /** Leaves the vehicle, then the server tells the listeners. */
    public boolean leaveVehicle() {
        Entity left = vehicle;
        if (left == null || !left.removePassenger(this)) return false;
        // The rider is already removed before this call, so a listener that cancels the event
        // changes nothing here, unlike Spigot, where cancelling keeps the rider mounted.
        Bukkit.getPluginManager().callEvent(new org.bukkit.event.entity.EntityDismountEvent(this, left));
        return true;
    }

    public boolean eject() {
        boolean any = !passengers.isEmpty();
        for (Entity passenger : getPassengers()) passenger.leaveVehicle();
        return any;
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        list.remove(this);
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "}";
    }
}
