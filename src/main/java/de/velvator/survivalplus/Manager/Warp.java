/*
 * Holds one warp: the owner as a player name rather than a UUID, the warp name, a symbol item, and
 * a position made of a world name and raw x, y, z. No yaw or pitch is stored, and turning the
 * position back into a Location needs a world lookup by name.
 */
package de.velvator.survivalplus.Manager;

import org.bukkit.inventory.ItemStack;

/**
 * Ein Spieler-Warp: Besitzer (Spielername), Name, Symbol und Position.
 */
public class Warp {

    private final String owner;
    private final String name;
    private final ItemStack item;
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;

    public Warp(String owner, String name, ItemStack item, String worldName, double x, double y, double z) {
        this.owner = owner;
        this.name = name;
        this.item = item;
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    /**
     * The stored stack reference itself is returned, so a caller that changes it changes this
     * warp's symbol.
     */
    public ItemStack getItem() {
        return item;
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
