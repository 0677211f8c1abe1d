/*
 * Opens a 27-slot chest view of a player's ender chest: the sender's own with no argument, or
 * another player's with one argument and an extra permission. The target is an exact online match
 * if one exists, otherwise a known offline player. Online targets are read from their live ender
 * chest, and offline targets from their saved player data file through reflection. Any loading
 * failure is logged and reported, and the view opens only after it has been filled.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class EnderchestCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public EnderchestCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLangConfig().getString("player-only", "§cDieser Befehl ist nur für Spieler!"));
            return true;
        }

        FileConfiguration lang = plugin.getLangConfig();

        // The own-chest permission is required even when viewing someone else's chest, in addition
        // to the others permission.
        if (!player.hasPermission("survivalplus.enderchest.own")) {
            player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
            return true;
        }

        OfflinePlayer target;
        String targetName;

        if (args.length == 0) {
            target = player;
            targetName = player.getName();
        } else if (args.length == 1) {
            if (!player.hasPermission("survivalplus.enderchest.others")) {
                player.sendMessage(lang.getString("no-permission-others-ec", "§cDu hast keine Berechtigung, die Enderchest anderer Spieler anzusehen!"));
                return true;
            }

            targetName = args[0];
            Player onlineTarget = Bukkit.getPlayerExact(targetName);
            if (onlineTarget != null) {
                target = onlineTarget;
            } else {
                target = Bukkit.getOfflinePlayer(targetName);
                // getOfflinePlayer gives back a player object even for unknown names, so a null
                // name or no play history is treated as not found.
                if (target.getName() == null || !target.hasPlayedBefore()) {
                    player.sendMessage(lang.getString("player-not-found", "§cSpieler nicht gefunden!"));
                    return true;
                }
            }
        } else {
            player.sendMessage(lang.getString("enderchest.usage", "§cVerwendung: /ec [spieler]"));
            return true;
        }

        // The configured prefix is joined directly to the name, so the prefix needs its own
        // trailing space; for a target named Builder, the default title reads 'Enderchest von
        // Builder'.
        Inventory gui = Bukkit.createInventory(null, 27, lang.getString("enderchest.gui-title", "Enderchest von ") + targetName);

        if (!target.isOnline()) {
            UUID uuid = target.getUniqueId();

            try {
                // Saved data is looked up in the playerdata folder of the first loaded world, in a
                // file named after the target's UUID with a .dat ending.
                File dataFolder = new File(plugin.getServer().getWorlds().get(0).getWorldFolder(), "playerdata");
                File playerFile = new File(dataFolder, uuid.toString() + ".dat");

                if (!playerFile.exists()) {
                    player.sendMessage(lang.getString("enderchest.data-not-found", "§cDie Enderchest-Daten des Spielers konnten nicht gefunden werden! Der Spieler war möglicherweise nie auf diesem Server."));
                    return true;
                }

                // The fourth dot-separated segment of the server implementation's package name is
                // taken as the version and used to build the CraftInventory class name. A package
                // name with fewer segments throws here, and the catch below reports it.
                String version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
                plugin.getLogger().log(Level.INFO, "Versuche, Enderchest für " + targetName + " zu laden (UUID: " + uuid + ", Version: " + version + ")");

                // Read the offline player's data file via reflection to get the stored ender chest items
                Class<?> nbtIoClass = Class.forName("net.minecraft.nbt.NbtIo");
                Class<?> nbtCompoundClass = Class.forName("net.minecraft.nbt.NbtCompound");
                Class<?> nbtListClass = Class.forName("net.minecraft.nbt.NbtList");
                Class<?> craftInventoryClass = Class.forName("org.bukkit.craftbukkit." + version + ".inventory.CraftInventory");

                Object nbtCompound = nbtIoClass.getMethod("readCompressed", Path.class).invoke(null, playerFile.toPath());

                Object enderItemsList = nbtCompoundClass.getMethod("getList", String.class, int.class)
                        .invoke(nbtCompound, "EnderItems", 10);

                Object craftInventory = craftInventoryClass.getConstructor(nbtListClass)
                        .newInstance(enderItemsList);

                ItemStack[] items = (ItemStack[]) craftInventoryClass.getMethod("getContents")
                        .invoke(craftInventory);

                // At most 27 items are copied, so a longer array is cut to the view's size and a
                // shorter one leaves the remaining slots empty.
                for (int i = 0; i < Math.min(items.length, 27); i++) {
                    gui.setItem(i, items[i]);
                }

                plugin.getLogger().log(Level.INFO, "Enderchest für " + targetName + " erfolgreich geladen");

            } catch (Exception e) {
                plugin.getLogger().log(Level.SEVERE, "Fehler beim Laden der Enderchest für " + targetName + " (UUID: " + uuid + ")", e);
                // Some exceptions carry no message, so their string form is shown to the player
                // instead.
                String errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                player.sendMessage(lang.getString("enderchest.load-error", "§cFehler beim Laden der Enderchest: %error%")
                        .replace("%error%", errorMessage));
                return true;
            }

        } else {
            Player onlineTarget = target.getPlayer();
            Inventory enderChest = onlineTarget.getEnderChest();

            // Empty slots come back as null and leave the matching slot in the view empty.
            for (int i = 0; i < 27; i++) {
                gui.setItem(i, enderChest.getItem(i));
            }
            plugin.getLogger().log(Level.INFO, "Enderchest für " + targetName + " (online) erfolgreich geladen");
        }

        // Nothing in this method writes changes made in the view back to the target's ender chest.
        player.openInventory(gui);
        player.sendMessage(lang.getString("enderchest.opened", "§aEnderchest von %player% geöffnet!").replace("%player%", targetName));
        return true;
    }
}
