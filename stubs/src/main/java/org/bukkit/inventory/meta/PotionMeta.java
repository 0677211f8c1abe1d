// Stand-in for Bukkit's PotionMeta: the custom effects of a potion.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

public class PotionMeta extends StandInItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        // Without overwrite, Bukkit rejects a same-type effect and returns false; this stub adds
        // it.
        effects.removeIf(e -> overwrite && e.getType() == effect.getType());
        return effects.add(effect);
    }

    public List<PotionEffect> getCustomEffects() {
        return new ArrayList<>(effects);
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
