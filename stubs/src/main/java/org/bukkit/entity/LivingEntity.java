// Stand-in for Bukkit's LivingEntity: health, attributes, potion effects, leash and killer.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health = 20;
    private Player killer;
    private Entity leashHolder;

    protected LivingEntity(EntityType type) {
        super(type);
        // Only max health and attack damage exist here; any other attribute gives null.
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(20));
        attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(2));
    }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }
    public double getHealth() { return health; }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth());
        // Setting zero does not kill the entity here, unlike Bukkit.
        this.health = health;
    }

    public double getMaxHealth() { return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }
    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }
    public boolean isLeashed() { return leashHolder != null; }
    public Entity getLeashHolder() { return leashHolder; }
    public boolean setLeashHolder(Entity holder) { this.leashHolder = holder; return true; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }

}
