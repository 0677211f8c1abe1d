/*
 * Restores health to its maximum and the food level to 20, either for the sender or, with one name
 * argument, for another online player, and each case has its own permission. Console senders are
 * turned away first, and more than one argument gets the usage line.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HealCommand implements CommandExecutor {
    private final SurvivalPlus plugin;

    public HealCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cDieser Befehl kann nur von Spielern verwendet werden!");
            return true;
        }

        if (args.length == 0) {
            // Selbstheilung
            if (!player.hasPermission("survivalplus.heal")) {
                player.sendMessage("§cDu hast keine Berechtigung, dich zu heilen!");
                return true;
            }

            player.setHealth(player.getMaxHealth());
            // 20 is a full hunger bar, and saturation is left unchanged.
            player.setFoodLevel(20);
            player.sendMessage("§aDu wurdest vollständig geheilt!");
            return true;
        }

        if (args.length == 1) {
            // Heilung für andere
            if (!player.hasPermission("survivalplus.heal.others")) {
                player.sendMessage("§cDu hast keine Berechtigung, andere Spieler zu heilen!");
                return true;
            }

            // Only an exact name match, ignoring case, finds the target, so partial names are not
            // completed.
            Player target = Bukkit.getPlayerExact(args[0]);
            if (target == null || !target.isOnline()) {
                player.sendMessage("§cDieser Spieler ist nicht online!");
                return true;
            }

            target.setHealth(target.getMaxHealth());
            target.setFoodLevel(20);
            // The target and the healer each get their own message naming the other.
            target.sendMessage("§aDu wurdest von §e" + player.getName() + " §ageheilt!");
            player.sendMessage("§aDu hast §e" + target.getName() + " §ageheilt!");
            return true;
        }

        player.sendMessage("§eBenutzung: /heal [Spieler]");
        return true;
    }
}
