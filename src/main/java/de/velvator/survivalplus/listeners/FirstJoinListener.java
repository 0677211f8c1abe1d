/*
 * Gives a player one potion with a custom regeneration effect on their first join; when
 * hasPlayedBefore is true the handler returns at once, so returning players get nothing.
 */
package de.velvator.survivalplus.listeners;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class FirstJoinListener implements Listener {

    @EventHandler
    public void onPlayerFirstJoin(PlayerJoinEvent event) {

        if (event.getPlayer().hasPlayedBefore()) {
            return;
        }

        ItemStack regenerationPotion = new ItemStack(Material.POTION, 1);

        if (regenerationPotion.getItemMeta() instanceof PotionMeta) {
            PotionMeta potionMeta = (PotionMeta) regenerationPotion.getItemMeta();

            // 600 ticks is 30 seconds at 20 ticks per second, and amplifier 1 is level II.
            PotionEffect regenerationEffect = new PotionEffect(PotionEffectType.REGENERATION, 600, 1);
            // Passing true replaces any existing custom effect of the same type.
            potionMeta.addCustomEffect(regenerationEffect, true);

            regenerationPotion.setItemMeta(potionMeta);
        }

        PlayerInventory inventory = event.getPlayer().getInventory();
        inventory.addItem(regenerationPotion);
    }
}
