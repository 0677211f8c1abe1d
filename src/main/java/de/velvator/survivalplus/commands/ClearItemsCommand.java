/*
 * Removes every dropped item entity in each loaded world at once and reports the number removed to
 * the sender. The text is read straight from the lang config, with a German default when the key
 * is missing.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;

/**
 * /clearitems entfernt sofort alle liegenden Items in allen Welten, wie es der AutoClearTask
 * zeitgesteuert tut.
 */
public class ClearItemsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public ClearItemsCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        int removed = 0;
        for (World world : Bukkit.getWorlds()) {
            for (Item item : world.getEntitiesByClass(Item.class)) {
                item.remove();
                // Counts entities, not stack sizes, so a dropped stack of 64 adds only 1.
                removed++;
            }
        }
        // This reads the lang config directly rather than through getMessage and translates &
        // color codes itself before filling in %count%.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                plugin.getLangConfig().getString("clearitems.cleared", "&a%count% Items wurden entfernt.")).replace("%count%", String.valueOf(removed)));
        return true;
    }
}
