// Stand-in for Bukkit's EntityType: the kinds of entity the stand-in can hold.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ARMOR_STAND, ITEM, ZOMBIE, SKELETON, CREEPER, SPIDER, COW, PIG, SHEEP, CHICKEN
}
