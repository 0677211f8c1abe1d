// Stand-in for Bukkit's ItemMeta: what the plugin reads and sets on an item's meta.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean isUnbreakable();

    void setUnbreakable(boolean unbreakable);

    PersistentDataContainer getPersistentDataContainer();

    Map<Enchantment, Integer> getEnchants();

    boolean hasEnchant(Enchantment ench);

    int getEnchantLevel(Enchantment ench);

    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);

    ItemMeta clone();

    /** The stand-in's own: the meta as plain values, for saving an item. */
    Map<String, Object> serialize();

    /** The stand-in's own: reads back what serialize gave. */
    void deserialize(Map<String, Object> map);
}
