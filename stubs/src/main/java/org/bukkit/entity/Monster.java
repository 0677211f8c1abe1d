// Stand-in for Bukkit's Monster.
package org.bukkit.entity;

public class Monster extends LivingEntity implements Enemy {
    public Monster() {
        // Defaults to a zombie here.
        this(EntityType.ZOMBIE);
    }

    public Monster(EntityType type) {
        super(type);
    }
}
