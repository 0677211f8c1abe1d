// Stand-in for Bukkit's PotionEffectType: a named effect type.
package org.bukkit.potion;

public final class PotionEffectType {
    public static final PotionEffectType HASTE = new PotionEffectType("HASTE");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("SLOWNESS");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static PotionEffectType getByName(String name) {
        // Only these exact upper-case names match; Bukkit's lookup ignores case and knows every
        // effect type.
        return switch (name) {
            case "HASTE" -> HASTE;
            case "REGENERATION" -> REGENERATION;
            case "SLOWNESS" -> SLOWNESS;
            default -> null;
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
