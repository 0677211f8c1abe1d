/*
 * Opens a chest-style menu listing the player warps. Warps from WarpManager are grouped by owner
 * name and owners are sorted alphabetically. Each warp's icon item is copied into consecutive
 * slots with the warp name as display name and owner and world as lore. The menu size follows the
 * warp count, from three to six rows.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.Warp;
import de.velvator.survivalplus.Manager.WarpManager;
import de.velvator.survivalplus.SurvivalPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class WarpsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final WarpManager warpManager;

    public WarpsCommand(SurvivalPlus plugin, WarpManager warpManager) {
        this.plugin = plugin;
        this.warpManager = warpManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("warp.only_players"));
            return true;
        }

        // Grouping uses the exact owner string, so owners differing only in case form separate
        // groups. Within a group, warps keep the iteration order of getWarps().values().
        Map<String, List<Warp>> warpsByOwner = warpManager.getWarps().values().stream()
                .collect(Collectors.groupingBy(Warp::getOwner));

        List<String> ownersSorted = new ArrayList<>(warpsByOwner.keySet());
        // Natural String order, so owner names starting with upper-case letters come before
        // lower-case ones.
        Collections.sort(ownersSorted);

        int totalWarps = warpManager.getWarps().size();
        // Rounds the warp count up to whole rows of 9. For example, 10 warps give (10+8)/9 = 2
        // rows = 18, which is raised to the 27 minimum. 60 warps give 63, which is capped at 54,
        // and warps beyond slot 53 are not shown.
        int size = ((totalWarps + 8) / 9) * 9;
        if (size < 27) size = 27;
        // Chest inventories hold at most 54 slots
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size, ChatColor.GOLD + "Player Warps");

        int slot = 0;
        for (String owner : ownersSorted) {
            for (Warp warp : warpsByOwner.get(owner)) {
                // Once every slot is filled the inner loop stops. The matching check after it ends
                // the owner loop as well.
                if (slot >= size) break;

                // Working on a clone keeps the warp's stored item unchanged while its amount and
                // meta are overwritten for display.
                ItemStack item = warp.getItem().clone();
                item.setAmount(1);

                ItemMeta meta = item.getItemMeta();
                // Items without meta are placed without a name or lore.
                if (meta != null) {
                    meta.setDisplayName(ChatColor.YELLOW + warp.getName());
                    List<String> lore = new ArrayList<>();
                    lore.add(ChatColor.GRAY + "Owner: " + warp.getOwner());
                    lore.add(ChatColor.GRAY + "World: " + warp.getWorldName());
                    meta.setLore(lore);
                    meta.setUnbreakable(true);
                    item.setItemMeta(meta);
                }
                inv.setItem(slot++, item);
            }
            if (slot >= size) break;
        }

        player.openInventory(inv);
        return true;
    }
}
