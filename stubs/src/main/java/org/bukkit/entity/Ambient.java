// Stand-in for Bukkit's Ambient.
package org.bukkit.entity;

public class Ambient extends LivingEntity {
    public Ambient() {
        this(EntityType.BAT);
    }

    public Ambient(EntityType type) {
        super(type);
    }
}
