package de.velvator.survivalplus.recipe;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Rezept für den Rucksack: eine Truhe, umgeben von Leder. Das Ergebnis ist die Truhe mit dem
 * Namen aus lang.yml, an dem der BackpackListener den Rucksack erkennt.
 */
public class BackpackRecipe {

    public static void register(SurvivalPlus plugin, FileConfiguration langConfig) {
        ItemStack backpack = new ItemStack(Material.CHEST);
        ItemMeta meta = backpack.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', langConfig.getString("backpack.name", "&eRucksack")));
        backpack.setItemMeta(meta);

        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "backpack"), backpack);
        recipe.shape("LLL", "LCL", "LLL");
        recipe.setIngredient('L', Material.LEATHER);
        recipe.setIngredient('C', Material.CHEST);
        Bukkit.addRecipe(recipe);
    }
}
