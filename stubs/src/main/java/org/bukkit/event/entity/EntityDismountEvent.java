// Stand-in for Bukkit's EntityDismountEvent: an entity leaves the entity it rode.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDismountEvent extends EntityEvent {
    public EntityDismountEvent(Entity what, Entity dismounted) {
        super(what);
    }
}
