/*
 * Dispatches /sp on its first argument, lower-cased. "info" sends the plugin info text. "reload"
 * needs the survivalplus.reload permission and then calls reloadPlugin. Anything else, including
 * no argument, prints help from the help config. Header, footer and command lines are translated
 * from & color codes, and header and footer fall back to built-in texts.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * /sp: "info" zeigt die Plugin-Info, "reload" lädt das Plugin neu, alles andere zeigt die Hilfe
 * aus der help.yml.
 */
public class PluginCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public PluginCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no argument the sub-command is help, so args[0] is only read when it exists.
        String sub = args.length == 0 ? "help" : args[0].toLowerCase();
        switch (sub) {
            case "info" -> sender.sendMessage(plugin.getPluginInfo());
            case "reload" -> {
                // Only reload checks a permission here; info and help are open to anyone who can
                // run the command.
                if (!sender.hasPermission("survivalplus.reload")) {
                    sender.sendMessage(plugin.getMessage("no-permission"));
                    return true;
                }
                plugin.reloadPlugin();
                sender.sendMessage(plugin.getMessage("plugin.reloaded"));
            }
            default -> sendHelp(sender);
        }
        return true;
    }

    private void sendHelp(CommandSender sender) {
        FileConfiguration help = plugin.getHelpConfig();
        sender.sendMessage(color(help.getString("header", "§6=== SurvivalPlus Hilfe ===")));
        // A missing commands list yields an empty list, so only the header and footer appear.
        for (String line : help.getStringList("commands")) {
            sender.sendMessage(color(line));
        }
        sender.sendMessage(color(help.getString("footer", "§6=====================")));
    }

    /**
     * Only & codes are translated; the § codes in the defaults pass through unchanged.
     */
    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
