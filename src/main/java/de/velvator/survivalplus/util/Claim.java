/*
 * Models a claim as an axis-aligned x/z rectangle in one named world, with an owner UUID and a
 * mutable set of trusted players. isInside and overlaps sort each corner pair with min/max before
 * comparing. This lets the corners arrive in any order, and the border always belongs to the
 * rectangle.
 */
package de.velvator.survivalplus.util;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Ein Grundstück: ein Rechteck in x/z über die ganze Höhe einer Welt, mit Besitzer und
 * vertrauten Spielern. Die Ecken werden so gespeichert, wie sie gesetzt wurden.
 */
public class Claim {

    private final UUID owner;
    private final String worldName;
    private final int x1;
    private final int z1;
    private final int x2;
    private final int z2;
    /**
     * getTrusted returns this set itself, so changes made through it affect the claim.
     */
    private final Set<UUID> trusted = new HashSet<>();

    public Claim(UUID owner, String worldName, int x1, int z1, int x2, int z2) {
        this.owner = owner;
        this.worldName = worldName;
        this.x1 = x1;
        this.z1 = z1;
        this.x2 = x2;
        this.z2 = z2;
    }

    /**
     * Delegates to the UUID constructor with the player's UUID.
     */
    public Claim(Player owner, String worldName, int x1, int z1, int x2, int z2) {
        this(owner.getUniqueId(), worldName, x1, z1, x2, z2);
    }

    public UUID getOwner() {
        return owner;
    }

    public String getWorldName() {
        return worldName;
    }

    public int getX1() {
        return x1;
    }

    public int getZ1() {
        return z1;
    }

    public int getX2() {
        return x2;
    }

    public int getZ2() {
        return z2;
    }

    public Set<UUID> getTrusted() {
        return trusted;
    }

    public void addTrusted(UUID uuid) {
        trusted.add(uuid);
    }

    public void removeTrusted(UUID uuid) {
        trusted.remove(uuid);
    }

    // Die Randblöcke gehören zum Grundstück
    public boolean isInside(Location location) {
        // Worlds are compared by name, and a location without a world is never inside.
        if (location.getWorld() == null || !location.getWorld().getName().equals(worldName)) return false;
        int x = location.getBlockX();
        int z = location.getBlockZ();
        // Example with corners (110, 100) and (100, 110): x and z both run from 100 to 110
        // inclusive, 11 × 11 blocks.
        return x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && z >= Math.min(z1, z2) && z <= Math.max(z1, z2);
    }

    public boolean overlaps(Claim other) {
        if (!worldName.equals(other.worldName)) return false;
        // A closed-interval test on both axes, so a shared edge counts as overlap; e.g. x 100..110
        // and 110..120 meet at 110.
        return Math.min(x1, x2) <= Math.max(other.x1, other.x2) && Math.max(x1, x2) >= Math.min(other.x1, other.x2)
                && Math.min(z1, z2) <= Math.max(other.z1, other.z2) && Math.max(z1, z2) >= Math.min(other.z1, other.z2);
    }
}
