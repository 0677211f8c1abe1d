/*
 * Seats a player where they stand after checking permission, arguments, current sitting state and
 * vehicle use. It then looks at the block under the player's feet and builds a seat location
 * centred on the current block. That location goes to SitListener.sitPlayer, which also answers
 * the isSitting check. A stair or slab below raises the seat by half a block.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.listeners.SitListener;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class SitCommand implements CommandExecutor {
    private final SurvivalPlus plugin;
    private final SitListener sitListener;

    public SitCommand(SurvivalPlus plugin, SitListener sitListener) {
        this.plugin = plugin;
        this.sitListener = sitListener;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLangConfig().getString("player-only", "§cDieser Befehl ist nur für Spieler!"));
            return true;
        }

        FileConfiguration lang = plugin.getLangConfig();

        if (!player.hasPermission("survivalplus.sit")) {
            player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
            return true;
        }

        if (args.length != 0) {
            player.sendMessage(lang.getString("sit.usage", "§cVerwendung: /sit"));
            return true;
        }

        // The listener passed to the constructor records seated players, so this check only knows
        // about seats made through that same instance.
        if (sitListener.isSitting(player)) {
            player.sendMessage(ChatColor.RED + "Du sitzt bereits!");
            return true;
        }

        if (player.isInsideVehicle()) {
            player.sendMessage(lang.getString("sit.already-in-vehicle", "§cDu kannst dich nicht setzen, während du in einem Fahrzeug bist!"));
            return true;
        }

        Location loc = player.getLocation();
        Block blockBelow = loc.clone().subtract(0, 1, 0).getBlock();

        // Air and non-solid blocks such as flowers or water both refuse the seat.
        if (blockBelow.getType().isAir() || !blockBelow.getType().isSolid()) {
            player.sendMessage(plugin.getLangConfig().getString("sit.no-solid-ground", "§cDu kannst dich hier nicht hinsetzen (kein fester Boden)."));
            return true;
        }

        Location sitLoc = player.getLocation();
        // Centres the seat on the block: X 10.3 and Z -4.7 become 10.5 and -4.5, because getBlockX
        // and getBlockZ round down toward negative infinity.
        sitLoc.setX(sitLoc.getBlockX() + 0.5);
        sitLoc.setZ(sitLoc.getBlockZ() + 0.5);
        // Y is cut to the block level of the player's feet, so a player at Y 64.8 sits at 64.0, or
        // at 64.5 above a stair or slab.
        double sitY = sitLoc.getBlockY();

        if (isStair(blockBelow.getType()) || isSlab(blockBelow.getType())) {
            sitY += 0.5;
        }
        sitLoc.setY(sitY);

        sitListener.sitPlayer(player, sitLoc);

        return true;
    }

    /**
     * Any material whose name ends in "_STAIRS" counts as a stair.
     */
    private boolean isStair(Material material) {
        return material.name().endsWith("_STAIRS");
    }

    /**
     * Slabs are recognised by the name suffix "_SLAB" or "_STEP", so any material named that way
     * counts.
     */
    private boolean isSlab(Material material) {
        return material.name().endsWith("_SLAB") || material.name().endsWith("_STEP") || material.name().equals("PRISMARINE_SLAB");
    }
}
