// Stand-in for Bukkit's Monster.
package org.bukkit.entity;

public class Monster extends LivingEntity {
    public Monster() {
        this(EntityType.ZOMBIE);
    }

    public Monster(EntityType type) {
        super(type);
    }
}
