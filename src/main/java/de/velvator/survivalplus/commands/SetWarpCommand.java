/*
 * Creates a named warp for the sending player at their current position, or overwrites one, using
 * the main-hand item type as its symbol. Names may contain only letters, digits and underscores. A
 * new name is refused once the player owns max-warps warps (default 3), while re-setting one of
 * their existing names is always allowed. Warps are keyed by player name through WarpManager.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.Warp;
import de.velvator.survivalplus.Manager.WarpManager;
import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SetWarpCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final WarpManager warpManager;

    public SetWarpCommand(SurvivalPlus plugin, WarpManager warpManager) {
        this.plugin = plugin;
        this.warpManager = warpManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("warp.only_players"));
            return true;
        }

        if (args.length < 1) {
            player.sendMessage(ChatColor.RED + "Benutze: /setwarp <name>");
            return true;
        }

        String warpName = args[0];
        // The name is part of the warps.yml path, so a dot would nest it.
        if (!warpName.matches("[A-Za-z0-9_]+")) {
            player.sendMessage(ChatColor.RED + "Der Warp-Name darf nur Buchstaben, Zahlen und Unterstriche enthalten!");
            return true;
        }
        // With max-warps 3 and three warps owned, a fourth new name is refused, but setting one of
        // the three again is accepted.
        int maxWarps = plugin.getConfig().getInt("max-warps", 3);
        // Overwriting one of the own warps does not count against the limit.
        if (warpManager.getWarp(player.getName(), warpName) == null && warpManager.getWarpCountForPlayer(player.getName()) >= maxWarps) {
            player.sendMessage(ChatColor.RED + "Du kannst maximal " + maxWarps + " Warps setzen.");
            return true;
        }

        // The held item is the warp's symbol in /warps; with an empty hand it is a compass.
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Only the material is kept, so amount, name and enchantments are dropped: holding 32
        // named diamonds stores a plain single diamond.
        ItemStack icon = hand.getType() == Material.AIR ? new ItemStack(Material.COMPASS) : new ItemStack(hand.getType());
        Location loc = player.getLocation();
        // Only world name and x, y, z are stored; the player's yaw and pitch are not kept.
        warpManager.addWarp(new Warp(player.getName(), warpName, icon, loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ()));
        player.sendMessage(ChatColor.GREEN + "Warp '" + warpName + "' wurde gesetzt.");
        return true;
    }
}
