// Stand-in for Bukkit's Animals.
package org.bukkit.entity;

public class Animals extends LivingEntity {
    public Animals() {
        // Defaults to a cow here.
        this(EntityType.COW);
    }

    public Animals(EntityType type) {
        super(type);
    }
}
