/*
 * Scans a cube of blocks centered on the player's block, with a half-width taken from
 * close-doors-radius (default 10). Every block whose data is Openable and currently open is set to
 * closed, and the player is told how many blocks were changed.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.data.Openable;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /closedoors schließt alle offenen Türen, Falltüren und Tore im Umkreis des Spielers.
 */
public class CloseDoorsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public CloseDoorsCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }

        int radius = plugin.getConfig().getInt("close-doors-radius", 10);
        Location center = player.getLocation();
        int closed = 0;
        // The loops visit (2r+1)^3 blocks, so the default radius of 10 checks 21 * 21 * 21 = 9261
        // blocks in one call, and the work grows with the cube of the radius.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = center.getWorld().getBlockAt(center.getBlockX() + x, center.getBlockY() + y, center.getBlockZ() + z);
                    if (block.getBlockData() instanceof Openable door && door.isOpen()) {
                        door.setOpen(false);
                        // The changed data only takes effect in the world once it is written back
                        // to the block here.
                        block.setBlockData(door);
                        closed++;
                    }
                }
            }
        }
        player.sendMessage(ChatColor.GREEN + "Es wurden " + closed + " Türen geschlossen.");
        return true;
    }
}
