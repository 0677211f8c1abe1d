// Stand-in for Bukkit's Damageable item meta: the damage taken by a tool.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();

    void setDamage(int damage);

    boolean hasDamage();
}
