/*
 * Serves two admin commands. The vanish command flips a flag held by the plugin and hides or shows
 * the sender to every other online player. Any other command name is treated as freeze, which
 * toggles the target's UUID in a set. The constructor registers this instance as a listener, so
 * creating it is enough for onMove to block frozen players. The frozen set exists only in memory.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * /vanish schaltet die Unsichtbarkeit des Senders um, /freeze <Spieler> friert einen Spieler ein
 * oder taut ihn auf. Die Instanz hält die eingefrorenen Spieler und blockiert deren Bewegung.
 */
public class AdminToolsCommand implements CommandExecutor, Listener {

    private final SurvivalPlus plugin;
    /**
     * UUIDs of frozen players. Nothing saves this set, so a new instance starts with nobody
     * frozen.
     */
    private final Set<UUID> frozen = new HashSet<>();

    public AdminToolsCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("vanish")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(plugin.getMessage("player-only"));
                return true;
            }
            // The new state is the inverse of the stored one, so repeated /vanish calls alternate
            // between hidden and visible.
            boolean vanish = !plugin.isVanished(player.getUniqueId());
            plugin.setVanished(player.getUniqueId(), vanish);
            for (Player other : Bukkit.getOnlinePlayers()) {
                // Only players online at this moment are updated.
                if (other == player) continue;
                if (vanish) other.hidePlayer(plugin, player);
                else other.showPlayer(plugin, player);
            }
            player.sendMessage(plugin.getMessage(vanish ? "vanish.enabled" : "vanish.disabled"));
            return true;
        }

        // Every command name other than vanish reaches this freeze branch.
        if (args.length < 1) {
            sender.sendMessage(plugin.getMessage("freeze.usage"));
            return true;
        }
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            sender.sendMessage(plugin.getMessage("player-not-found"));
            return true;
        }
        // Set.add returns false when the UUID is already present, so one call decides the
        // direction. A new entry means freeze; an existing entry is removed again to unfreeze.
        boolean freeze = frozen.add(target.getUniqueId());
        if (!freeze) frozen.remove(target.getUniqueId());
        target.sendMessage(plugin.getMessage(freeze ? "freeze.frozen" : "freeze.unfrozen"));
        sender.sendMessage(plugin.getMessage(freeze ? "freeze.frozen-other" : "freeze.unfrozen-other").replace("%player%", target.getName()));
        return true;
    }

    // Eingefrorene Spieler dürfen sich umsehen, aber nicht von der Stelle bewegen
    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Players who are not frozen, and moves with a null target, leave early, so the
        // comparisons below never touch a null location.
        if (!frozen.contains(event.getPlayer().getUniqueId()) || event.getTo() == null) return;
        // Only a change of position counts. Turning the head from yaw 0 to 90 keeps x, y and z
        // equal and passes, while a step from x 10.0 to 10.3 is cancelled.
        if (event.getFrom().getX() != event.getTo().getX() || event.getFrom().getY() != event.getTo().getY() || event.getFrom().getZ() != event.getTo().getZ()) {
            event.setCancelled(true);
        }
    }
}
