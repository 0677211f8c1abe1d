/*
 * Blocks chosen commands for players and lets staff manage the list through /sp cb add, remove and
 * list. The constructor copies the bundled blockedcommands.yml into the data folder when it is
 * missing and loads its "blocked-commands" list into memory. It then registers this object both as
 * an event listener and as the executor of the sp command. The add and remove handlers change the
 * in-memory list and write it back to the same file, and the event handler checks each player
 * command against it. Entries are stored lowercase without a leading slash so both sides compare
 * directly.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandBlocker implements Listener, CommandExecutor {

    private final SurvivalPlus plugin;
    private FileConfiguration blockedCommandsConfig;
    private File blockedCommandsFile;
    /**
     * Shared by the handlers and the event check; after the constructor it is never null, since
     * both the null check and the catch fall back to an empty list.
     */
    private List<String> blockedCommands;

    public CommandBlocker(SurvivalPlus plugin){
        this.plugin = plugin;
        try {
            blockedCommandsFile = new File(plugin.getDataFolder(), "blockedcommands.yml");
            if(!blockedCommandsFile.exists()){
                plugin.saveResource("blockedcommands.yml", false);
            }
            blockedCommandsConfig = YamlConfiguration.loadConfiguration(blockedCommandsFile);
            blockedCommands = blockedCommandsConfig.getStringList("blocked-commands");
            if (blockedCommands == null) {
                blockedCommands = new ArrayList<>();
            }
        } catch (Exception ignored) {
            blockedCommands = new ArrayList<>();
        }
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Every /sp invocation lands in onCommand, so any first argument other than cb is rejected
        // there.
        plugin.getCommand("sp").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for "/sp" or "/sp cb" without a subcommand makes Bukkit send the
        // command's usage message; "/sp cb foo" reaches the default branch instead.
        if (args.length < 2 || !args[0].equalsIgnoreCase("cb")) return false;

        // Lowercasing lets "ADD" or "List" select the same case.
        String subCommand = args[1].toLowerCase();
        switch (subCommand) {
            case "add":
                return handleAddCommand(sender, args);
            case "remove":
                return handleRemoveCommand(sender, args);
            case "list":
                return handleListCommand(sender);
            default:
                sender.sendMessage("§cUnbekannter Subcommand! Verfügbare Subcommands: add, remove, list");
                // Returns true so Bukkit does not add its usage message to the error text.
                return true;
        }
    }

    private boolean handleAddCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("survivalplus.commandblocker.add")) {
            sender.sendMessage("§cDu hast keine Berechtigung für diesen Befehl!");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("§eBenutzung: /sp cb add <command>");
            return true;
        }

        // Only args[2] is stored, so "/sp cb add /TP here" stores "tp"; lowercasing matches the
        // lowercased player message checked in onPlayerCommand.
        String commandToBlock = args[2].toLowerCase().replaceFirst("^/", "").trim();
        // A lone "/" argument normalizes to an empty string and is refused here.
        if (commandToBlock.isEmpty()) {
            sender.sendMessage("§cBitte gib einen gültigen Befehl an!");
            return true;
        }

        try {
            if (blockedCommands.contains(commandToBlock)) {
                sender.sendMessage("§cDer Befehl §e/" + commandToBlock + "§c ist bereits blockiert!");
                return true;
            }

            blockedCommands.add(commandToBlock);
            // The entry is added to the list before the save, so if save throws it stays blocked
            // in memory for this run while the sender is told adding failed.
            blockedCommandsConfig.set("blocked-commands", blockedCommands);
            blockedCommandsConfig.save(blockedCommandsFile);
            sender.sendMessage("§aDer Befehl §e/" + commandToBlock + "§a wurde zur Blockierliste hinzugefügt.");
        } catch (Exception ignored) {
            sender.sendMessage("§cFehler beim Hinzufügen des Befehls!");
        }

        return true;
    }

    private boolean handleRemoveCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("survivalplus.commandblocker.remove")) {
            sender.sendMessage("§cDu hast keine Berechtigung für diesen Befehl!");
            return true;
        }

        if (args.length < 3) {
            sender.sendMessage("§eBenutzung: /sp cb remove <command>");
            return true;
        }

        String commandToUnblock = args[2].toLowerCase().replaceFirst("^/", "").trim();
        if (commandToUnblock.isEmpty()) {
            sender.sendMessage("§cBitte gib einen gültigen Befehl an!");
            return true;
        }

        try {
            if (!blockedCommands.contains(commandToUnblock)) {
                sender.sendMessage("§cDer Befehl §e/" + commandToUnblock + "§c ist nicht blockiert!");
                return true;
            }

            // List.remove(Object) drops only the first equal entry.
            blockedCommands.remove(commandToUnblock);
            blockedCommandsConfig.set("blocked-commands", blockedCommands);
            blockedCommandsConfig.save(blockedCommandsFile);
            sender.sendMessage("§aDer Befehl §e/" + commandToUnblock + "§a wurde aus der Blockierliste entfernt.");
        } catch (Exception ignored) {
            sender.sendMessage("§cFehler beim Entfernen des Befehls!");
        }

        return true;
    }

    private boolean handleListCommand(CommandSender sender) {
        if (!sender.hasPermission("survivalplus.commandblocker.list")) {
            sender.sendMessage("§cDu hast keine Berechtigung für diesen Befehl!");
            return true;
        }

        try {
            if (blockedCommands.isEmpty()) {
                sender.sendMessage("§eEs sind keine Befehle blockiert.");
                return true;
            }

            sender.sendMessage("§6=== Blockierte Befehle ===");
            // Entries appear in list order: those read from the file first, then the ones added
            // since.
            for (String cmd : blockedCommands) {
                sender.sendMessage("§e- /" + cmd);
            }
            sender.sendMessage("§6=====================");
        } catch (Exception ignored) {
            sender.sendMessage("§cFehler beim Abrufen der Blockierliste!");
        }

        return true;
    }

    @EventHandler
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();

        // Überspringe Spieler mit Bypass-Permission
        if (player.hasPermission("survivalplus.commandblocker.bypass")) {
            return;
        }

        try {
            // Only the first word is compared, by exact match: "/Spawn home" becomes "spawn".
            // Entries containing spaces therefore never match. A plugin prefix such as
            // "survivalplus:spawn" is compared with and without it.
            String command = event.getMessage().toLowerCase().replaceFirst("^/", "").trim();
            // A bare "/" leaves an empty string; split then returns [""], so indexing [0] is
            // always valid.
            String mainCommand = command.split("\\s+")[0];

            // Without a colon, indexOf returns -1, so substring(0) checks the whole word again;
            // with "survivalplus:spawn" it checks "spawn".
            if (blockedCommands.contains(mainCommand) || blockedCommands.contains(mainCommand.substring(mainCommand.indexOf(':') + 1))) {
                // Cancelling stops the command from being dispatched; players with the bypass
                // permission have already returned and never reach this.
                event.setCancelled(true);
                player.sendMessage("§cDieser Befehl ist blockiert!");
            }
        } catch (Exception ignored) {
        }
    }
}
