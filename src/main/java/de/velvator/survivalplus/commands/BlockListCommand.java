/*
 * Shows a player the players they have blocked, as recorded by BlockManager, or a no-blocked
 * message when the set is empty. Beyond requiring a player sender, no permission is checked.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.BlockManager;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class BlockListCommand implements CommandExecutor {
    private final BlockManager blockManager;
    private final FileConfiguration config;

    public BlockListCommand(BlockManager blockManager, FileConfiguration config) {
        this.blockManager = blockManager;
        this.config = config;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(color(config.getString("messages.general.only_players", "§cNur Spieler können diesen Befehl ausführen!")));
            return true;
        }
        Player player = (Player) sender;

        Set<UUID> blocked = blockManager.getBlockedPlayers(player);
        if (blocked.isEmpty()) {
            player.sendMessage(color(config.getString("messages.blocklist.no_blocked_players", "§cDu hast keine Spieler blockiert.")));
        } else {
            // Each UUID is resolved through getOfflinePlayer, so offline players still show by
            // name, and a UUID with no known name becomes a yellow Unbekannt. Names are joined
            // with a comma and a space in the set's iteration order, so two entries give "Alex,
            // Steve".
            String list = blocked.stream()
                    .map(Bukkit::getOfflinePlayer)
                    .map(p -> p.getName() != null ? p.getName() : "§eUnbekannt")
                    .collect(Collectors.joining(", "));
            String rawMessage = config.getString("messages.blocklist.blocked_players", "&eBlockierte Spieler: %list%");
            // The list is inserted before coloring, so & codes in the template still apply.
            player.sendMessage(color(rawMessage.replace("%list%", list)));
        }
        return true;
    }

    private String color(String msg) {
        if (msg == null) return "";
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
