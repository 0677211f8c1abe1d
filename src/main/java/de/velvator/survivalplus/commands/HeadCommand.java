/*
 * Gives the sending player a player head for the single name argument. The head is built by the
 * static createHead, which other code can also call. The name goes through getOfflinePlayer
 * without any check that such a player has joined. The success message echoes the argument exactly
 * as typed.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * /head <Spieler> gibt dem Sender den Kopf dieses Spielers.
 */
public class HeadCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public HeadCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }
        // Exactly one argument is accepted; both zero and two or more names show the usage text.
        if (args.length != 1) {
            player.sendMessage(plugin.getMessage("head.usage"));
            return true;
        }

        player.getInventory().addItem(createHead(Bukkit.getOfflinePlayer(args[0])));
        player.sendMessage(plugin.getMessage("head.success").replace("%player%", args[0]));
        return true;
    }

    /**
     * Builds a single player head with the given owner and a yellow display name taken from
     * owner.getName(). The SkullMeta cast relies on PLAYER_HEAD stacks carrying skull meta.
     */
    public static ItemStack createHead(OfflinePlayer owner) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(owner);
        meta.setDisplayName(ChatColor.YELLOW + "Kopf von " + owner.getName());
        head.setItemMeta(meta);
        return head;
    }
}
