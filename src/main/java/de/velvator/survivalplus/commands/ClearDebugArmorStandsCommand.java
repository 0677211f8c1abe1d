/*
 * Removes every armor stand carrying the scoreboard tag debugArmorStand from the world the player
 * is in, then reports how many were removed. Other worlds are not searched, and senders that are
 * not players are refused.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ClearDebugArmorStandsCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public ClearDebugArmorStandsCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Dieser Befehl kann nur von einem Spieler ausgeführt werden.");
            return true;
        }

        Player player = (Player) sender;
        int count = 0;
        for (Entity entity : player.getWorld().getEntities()) {
            // Both conditions are required, so untagged armor stands and tagged entities of other
            // types are left alone.
            if (entity instanceof ArmorStand && entity.getScoreboardTags().contains("debugArmorStand")) {
                ArmorStand armorStand = (ArmorStand) entity;
                armorStand.setInvulnerable(false);
                armorStand.setMarker(false);
                armorStand.setGravity(true);
                armorStand.remove();
                count++;
            }
        }
        // The count covers only stands removed in the player's current world, so zero means none
        // there carried the tag.
        player.sendMessage("Es wurden " + count + " ArmorStands entfernt.");
        return true;
    }
}
