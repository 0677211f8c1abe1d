/*
 * Handles a game-mode command: it checks the base permission, reads the mode from the first
 * argument and an optional player name from the second, then sets the mode and reports back. Every
 * message comes from the plugin's language file, with a German fallback text when a key is
 * missing. The command returns true on every path, so Bukkit never prints its own usage line.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class GamemodeCommand implements CommandExecutor {
    private final SurvivalPlus plugin;

    public GamemodeCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        FileConfiguration lang = plugin.getLangConfig();

        // Prüfe Hauptberechtigung
        if (!sender.hasPermission("survivalplus.gamemode")) {
            sender.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
            return true;
        }

        // Prüfe Argumente
        if (args.length == 0) {
            sender.sendMessage(lang.getString("gamemode.usage", "§cVerwendung: /gm <0|1|2|3> [spieler]"));
            return true;
        }

        // Bestimme Zielspieler
        Player target = args.length > 1 ? plugin.getServer().getPlayer(args[1]) :
                       (sender instanceof Player ? (Player) sender : null);

        // Prüfe Berechtigung für andere Spieler
        if (args.length > 1 && !sender.hasPermission("survivalplus.gamemode.others")) {
            sender.sendMessage(lang.getString("no-permission-others", "§cDu hast keine Berechtigung, den Spielmodus anderer zu ändern!"));
            return true;
        }

        if (target == null) {
            sender.sendMessage(lang.getString("player-not-found", "§cSpieler nicht gefunden!"));
            return true;
        }

        // Setze den Spielmodus
        GameMode gameMode;
        String modeName;

        // Lower-casing lets both the digit and the mode name match in any case, so "/gm Creative"
        // and "/gm 1" both pick CREATIVE. Anything else returns before the mode is changed.
        switch (args[0].toLowerCase()) {
            case "0", "survival" -> {
                gameMode = GameMode.SURVIVAL;
                modeName = lang.getString("gamemode.survival", "Überleben");
            }
            case "1", "creative" -> {
                gameMode = GameMode.CREATIVE;
                modeName = lang.getString("gamemode.creative", "Kreativ");
            }
            case "2", "adventure" -> {
                gameMode = GameMode.ADVENTURE;
                modeName = lang.getString("gamemode.adventure", "Abenteuer");
            }
            case "3", "spectator" -> {
                gameMode = GameMode.SPECTATOR;
                modeName = lang.getString("gamemode.spectator", "Zuschauer");
            }
            default -> {
                sender.sendMessage(lang.getString("invalid-gamemode", "§cUngültiger Spielmodus! Verwende 0, 1, 2 oder 3"));
                return true;
            }
        }

        target.setGameMode(gameMode);
        
        // Erfolgsmeldung
        String message = sender == target ?
                lang.getString("gamemode.changed-self", "§aDein Spielmodus wurde zu %mode% geändert!")
                    .replace("%mode%", modeName) :
                lang.getString("gamemode.changed-other", "§aSpielmodus von %player% zu %mode% geändert!")
                    .replace("%player%", target.getName())
                    .replace("%mode%", modeName);
        
        sender.sendMessage(message);
        return true;
    }
}
