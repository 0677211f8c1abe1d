/*
 * Serves four commands from one executor, told apart by the registered command name: sethome,
 * delhome, homelist and home. Homes live in the homes configuration under homes.<player
 * UUID>.<name>, each with a world name, x, y, z, yaw and pitch. sethome and delhome write there
 * and then call saveHomesConfig, while homelist and home only read. The list appears as a chest
 * menu of bed items, and home rebuilds a Location from the stored values for the teleport.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class HomeCommand implements CommandExecutor {
    private final SurvivalPlus plugin;

    public HomeCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getLangConfig().getString("player-only", "§cDieser Befehl ist nur für Spieler!"));
            return true;
        }
        FileConfiguration lang = plugin.getLangConfig();
        FileConfiguration homes = plugin.getHomesConfig();
        String commandName = command.getName().toLowerCase();

        if (commandName.equals("sethome")) {
            if (!player.hasPermission("survivalplus.homes.set")) {
                player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
                return true;
            }
            if (args.length != 1) {
                player.sendMessage(lang.getString("sethome.usage", "§cVerwendung: /sethome <name>"));
                return true;
            }
            // Names are stored lower-case, so "Base" and "base" are the same home. The pattern
            // keeps dots out, because a dot would split the config path into nested sections.
            String homeName = args[0].toLowerCase();
            if (!homeName.matches("[a-z0-9_]+")) {
                player.sendMessage(lang.getString("sethome.invalid-name", "§cDer Home-Name darf nur Buchstaben, Zahlen und Unterstriche enthalten!"));
                return true;
            }
            String path = "homes." + player.getUniqueId() + "." + homeName;
            // This check runs before the limit check, so a reused name gets its own message even
            // when the player is already at the limit.
            if (homes.contains(path)) {
                player.sendMessage(lang.getString("sethome.already-exists", "§cEin Home mit diesem Namen existiert bereits!"));
                return true;
            }
            // The unlimited permission raises the cap to Integer.MAX_VALUE; otherwise max-homes
            // from the main config applies, or 3 when it is unset.
            int maxHomes = player.hasPermission("survivalplus.homes.unlimited") ? Integer.MAX_VALUE : plugin.getConfig().getInt("max-homes", 3);
            // Counts the direct keys under the player's UUID section, one per home, and uses 0
            // when there is no section yet. Example: with three homes and max-homes at 3, 3 >= 3
            // holds, so a fourth home is refused.
            int currentHomes = homes.getConfigurationSection("homes." + player.getUniqueId()) != null ? homes.getConfigurationSection("homes." + player.getUniqueId()).getKeys(false).size() : 0;
            if (currentHomes >= maxHomes) {
                player.sendMessage(lang.getString("sethome.limit-reached", "§cDu hast die maximale Anzahl an Homes erreicht!"));
                return true;
            }
            Location loc = player.getLocation();
            // The world is stored by name and resolved by name again in the home branch.
            homes.set(path + ".world", loc.getWorld().getName());
            homes.set(path + ".x", loc.getX());
            homes.set(path + ".y", loc.getY());
            homes.set(path + ".z", loc.getZ());
            homes.set(path + ".yaw", loc.getYaw());
            homes.set(path + ".pitch", loc.getPitch());
            plugin.saveHomesConfig();
            player.sendMessage(lang.getString("sethome.success", "§aHome %name% wurde gesetzt!").replace("%name%", homeName));
            return true;
        }

        if (commandName.equals("delhome")) {
            if (!player.hasPermission("survivalplus.homes.delete")) {
                player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
                return true;
            }
            if (args.length != 1) {
                player.sendMessage(lang.getString("delhome.usage", "§cVerwendung: /delhome <name>"));
                return true;
            }
            // The name is lower-cased to match names stored by sethome. A name outside sethome's
            // pattern, such as "base.x", hits the not-found branch.
            String homeName = args[0].toLowerCase();
            String path = "homes." + player.getUniqueId() + "." + homeName;
            if (!homeName.matches("[a-z0-9_]+") || !homes.contains(path)) {
                player.sendMessage(lang.getString("delhome.not-found", "§cDieses Home existiert nicht!"));
                return true;
            }
            // Setting the path to null removes the whole home section, with all six values, in one
            // step.
            homes.set(path, null);
            plugin.saveHomesConfig();
            player.sendMessage(lang.getString("delhome.success", "§aHome %name% wurde gelöscht!").replace("%name%", homeName));
            return true;
        }

        if (commandName.equals("homelist")) {
            if (!player.hasPermission("survivalplus.homes.list")) {
                player.sendMessage(lang.getString("no-permission", "§cDu hast keine Berechtigung für diesen Befehl!"));
                return true;
            }
            String path = "homes." + player.getUniqueId();
            // The UUID section can stay behind empty after the last home is deleted, so an empty
            // section also gets the no-homes message.
            if (!homes.contains(path) || homes.getConfigurationSection(path).getKeys(false).isEmpty()) {
                player.sendMessage(lang.getString("homelist.no-homes", "§cDu hast keine Homes gesetzt!"));
                return true;
            }
            // The menu has 27 slots and no holder. The loop stops at 27, so only the first 27
            // homes, in the order the section returns its keys, are shown.
            Inventory gui = Bukkit.createInventory(null, 27, lang.getString("homelist.gui-title", "Deine Homes"));
            List<String> homeNames = new ArrayList<>(homes.getConfigurationSection(path).getKeys(false));
            for (int i = 0; i < Math.min(homeNames.size(), 27); i++) {
                String homeName = homeNames.get(i);
                String homePath = path + "." + homeName;
                ItemStack item = new ItemStack(Material.RED_BED);
                ItemMeta meta = item.getItemMeta();
                meta.setDisplayName("§a" + homeName);
                List<String> lore = new ArrayList<>();
                lore.add("§7Welt: " + homes.getString(homePath + ".world"));
                // Coordinates are rounded to two decimals in the default locale's format, so
                // 100.4567 shows as 100.46 or 100,46.
                lore.add("§7X: " + String.format("%.2f", homes.getDouble(homePath + ".x")));
                lore.add("§7Y: " + String.format("%.2f", homes.getDouble(homePath + ".y")));
                lore.add("§7Z: " + String.format("%.2f", homes.getDouble(homePath + ".z")));
                meta.setLore(lore);
                item.setItemMeta(meta);
                gui.setItem(i, item);
            }
            player.openInventory(gui);
            return true;
        }

        if (commandName.equals("home")) {
            if (args.length != 1) {
                player.sendMessage(lang.getString("home.usage", "§cVerwendung: /home <name>"));
                return true;
            }
            String homeName = args[0].toLowerCase();
            String path = "homes." + player.getUniqueId() + "." + homeName;
            if (!homes.contains(path)) {
                player.sendMessage(lang.getString("home.not-found", "§cDieses Home existiert nicht!"));
                return true;
            }
            // The stored world name is looked up among the loaded worlds. A world that is not
            // loaded gives null, and the player is not moved.
            World world = plugin.getServer().getWorld(homes.getString(path + ".world"));
            if (world == null) {
                player.sendMessage(lang.getString("homelist.world-not-found", "§cDie Welt dieses Homes existiert nicht!"));
                return true;
            }
            // Yaw and pitch are read back as doubles and cast to float for the Location, so the
            // player also faces the saved direction.
            player.teleport(new Location(world, homes.getDouble(path + ".x"), homes.getDouble(path + ".y"), homes.getDouble(path + ".z"),
                    (float) homes.getDouble(path + ".yaw"), (float) homes.getDouble(path + ".pitch")));
            player.sendMessage(lang.getString("homelist.teleported", "§aZum Home %name% teleportiert!").replace("%name%", homeName));
            return true;
        }
        // Returning false for any other command name makes Bukkit show the usage text from the
        // plugin's command definition.
        return false;
    }
}
