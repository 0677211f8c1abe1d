/*
 * Saves a nickname per player UUID in the nicknames config and writes the file at once. The raw
 * text with its codes is what gets stored. For display it is converted by
 * TablistManager.translateNickColors and set as the display name. The first argument off, remove
 * or reset, in any letter case, deletes the entry instead and clears the display name.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.TablistManager;
import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /nick <Name> setzt den Nicknamen (&-Farben und #RRGGBB), /nick off|remove|reset entfernt ihn.
 * Gespeichert wird er in der nicknames.yml unter der UUID.
 */
public class NickCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public NickCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }
        if (args.length < 1) {
            player.sendMessage(plugin.getMessage("nick.usage"));
            return true;
        }

        String uuid = player.getUniqueId().toString();
        String arg = args[0].toLowerCase();
        // Only the first argument is checked, so /nick off now also removes the nickname.
        if (arg.equals("off") || arg.equals("remove") || arg.equals("reset")) {
            // Setting a key to null removes it from the YAML config.
            plugin.getNicknamesConfig().set(uuid, null);
            plugin.saveNicknamesConfig();
            player.setDisplayName(null);
            player.sendMessage(plugin.getMessage("nick.removed"));
            return true;
        }

        // All arguments are joined with single spaces, so /nick Big Bob stores "Big Bob".
        String nick = String.join(" ", args);
        plugin.getNicknamesConfig().set(uuid, nick);
        plugin.saveNicknamesConfig();
        // The translated form is used for the display name and the reply; the saved entry keeps
        // the untranslated text.
        String colored = TablistManager.translateNickColors(nick);
        player.setDisplayName(colored);
        player.sendMessage(plugin.getMessage("nick.set").replace("%nick%", colored));
        return true;
    }
}
