// Stand-in for the server's item meta behind Bukkit's ItemMeta and Damageable: display name, lore, enchantments, damage,
// unbreakable flag and persistent data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInItemMeta implements Damageable, Cloneable {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private boolean unbreakable;
    private PersistentDataContainer data = new PersistentDataContainer();

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
    @Override public void setDisplayName(String name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    @Override public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }
    @Override public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The restriction flag is ignored, so any level is stored; Bukkit, when the flag is false,
        // refuses a level outside the enchantment's range and returns false.
        return !Objects.equals(enchants.put(ench, level), level);
    }

    @Override public int getDamage() { return damage; }
    @Override public void setDamage(int damage) { this.damage = damage; }
    @Override public boolean hasDamage() { return damage > 0; }

    @Override
    public StandInItemMeta clone() {
        try {
            StandInItemMeta copy = (StandInItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.data = new PersistentDataContainer();
            copy.data.putAll(data.toMap());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", lore);
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getName(), v));
            map.put("enchants", e);
        }
        if (damage != 0) map.put("damage", damage);
        if (unbreakable) map.put("unbreakable", true);
        if (!data.toMap().isEmpty()) map.put("data", data.toMap());
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void deserialize(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        if (map.get("lore") instanceof List<?> l) lore = new ArrayList<>((List<String>) l);
        if (map.get("enchants") instanceof Map<?, ?> e) e.forEach((k, v) -> enchants.put(Enchantment.getByName((String) k), ((Number) v).intValue()));
        if (map.get("damage") instanceof Number n) damage = n.intValue();
        unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
        if (map.get("data") instanceof Map<?, ?> d) data.putAll(d);
    }

    @Override
    public boolean equals(Object o) {
        // Potion effects are not in serialize, so two potion metas differing only in effects count
        // as equal; Bukkit compares the effects.
        return o instanceof StandInItemMeta m && m.getClass() == getClass() && serialize().equals(m.serialize());
    }

    @Override
    public int hashCode() {
        return serialize().hashCode();
    }
}
