/*
 * One executor serves several commands, chosen by command name. tp moves the sender to a target
 * and tphere pulls the target to the sender. Any other name, such as tpa, records a request.
 * tpaccept and tpdeny resolve the request waiting for the sender. Requests sit in a map from
 * target UUID to requester UUID, so a target holds at most one pending request and a newer one
 * replaces the older.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /tp, /tphere, /tpa, /tpaccept und /tpdeny. Offene Anfragen: Ziel-UUID -> anfragender Spieler.
 */
public class TeleportCommands implements CommandExecutor {

    private final SurvivalPlus plugin;
    /**
     * Entries are removed only when answered and have no timeout; the map lives only in memory.
     */
    private final Map<UUID, UUID> pendingRequests = new HashMap<>();

    public TeleportCommands(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }

        String name = command.getName().toLowerCase();
        if (name.equals("tpaccept") || name.equals("tpdeny")) {
            // The request is removed before the requester is checked, so it is consumed even when
            // the requester is no longer online.
            UUID requesterId = pendingRequests.remove(player.getUniqueId());
            // Bukkit.getPlayer with a UUID finds only online players, so an offline requester
            // counts as no request.
            Player requester = requesterId == null ? null : Bukkit.getPlayer(requesterId);
            if (requester == null) {
                player.sendMessage(plugin.getMessage("teleport.no-request"));
                return true;
            }
            if (name.equals("tpaccept")) {
                // The requester goes to where the target stands at the moment of accepting.
                requester.teleport(player.getLocation());
                requester.sendMessage(plugin.getMessage("teleport.accepted").replace("%player%", player.getName()));
                player.sendMessage(plugin.getMessage("teleport.accepted-target").replace("%player%", requester.getName()));
            } else {
                requester.sendMessage(plugin.getMessage("teleport.denied").replace("%player%", player.getName()));
                player.sendMessage(plugin.getMessage("teleport.denied-target").replace("%player%", requester.getName()));
            }
            return true;
        }

        if (args.length < 1) {
            // %command% is filled with the lower-cased command name, so one message key serves tp,
            // tphere and tpa.
            player.sendMessage(plugin.getMessage("teleport.usage").replace("%command%", name));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        // Targeting oneself gives the same not-found message as an unknown name.
        if (target == null || target == player) {
            player.sendMessage(plugin.getMessage("player-not-found"));
            return true;
        }

        switch (name) {
            case "tp" -> {
                player.teleport(target.getLocation());
                player.sendMessage(plugin.getMessage("teleport.teleported").replace("%player%", target.getName()));
            }
            case "tphere" -> {
                target.teleport(player.getLocation());
                player.sendMessage(plugin.getMessage("teleport.teleported-here").replace("%player%", target.getName()));
            }
            // Every command name other than tp and tphere lands here, storing the sender as the
            // target's pending requester.
            default -> {
                pendingRequests.put(target.getUniqueId(), player.getUniqueId());
                player.sendMessage(plugin.getMessage("teleport.request-sent").replace("%player%", target.getName()));
                target.sendMessage(plugin.getMessage("teleport.request-received").replace("%player%", player.getName()));
            }
        }
        return true;
    }
}
