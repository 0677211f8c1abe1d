/*
 * Supplies tab-completion suggestions for the plugin's commands. onTabComplete lower-cases the
 * registered command name and hands the argument array to a per-command helper. That helper picks
 * the candidate list from the argument position and the earlier words. Candidates come from fixed
 * subcommand lists, from live server state (online players, worlds, materials) and from plugin
 * state (the blocked-commands, friends and homes configs, and the warp, job and challenge
 * managers). Every path returns an empty list rather than null when nothing fits. Most results
 * pass through filterPrefix for case-insensitive prefix matching, de-duplication and sorting.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.Manager.Warp;
import de.velvator.survivalplus.Manager.WarpManager;
import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.fun.FunChallenge;
import de.velvator.survivalplus.jobs.JobManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class SurvivalPlusTabCompleter implements TabCompleter {

    /**
     * Candidates for the first argument of /sp. "cb" opens a second level from SP_CB_SUBCOMMANDS,
     * and "friendadd" and "friendremove" take a player name next.
     */
    private static final List<String> SP_SUBCOMMANDS = List.of(
            "help", "reload", "info", "share", "shareconfirm", "sharecancel",
            "cb", "lock", "unlock", "friendadd", "friendremove"
    );

    private static final List<String> SP_CB_SUBCOMMANDS = List.of("add", "remove", "list");

    private static final List<String> FRIEND_SUBCOMMANDS = List.of(
            "add", "accept", "deny", "list", "del", "confirm", "tp"
    );

    private static final List<String> CLAIM_SUBCOMMANDS = List.of(
            "mark", "unclaim", "del", "delete", "trust", "untrust", "info", "kick", "ban", "unban"
    );

    private static final List<String> SPLOCK_SUBCOMMANDS = List.of("lock", "unlock", "friendadd", "friendremove");

    private static final List<String> SHOP_SUBCOMMANDS = List.of("gui", "add");

    private static final List<String> MONEY_SUBCOMMANDS = List.of("pay", "set", "add", "remove", "top");
    private static final List<String> JOB_SUBCOMMANDS = List.of("info", "join", "leave", "myjobs");
    private static final List<String> NICK_SUBCOMMANDS = List.of("off", "remove", "reset");
    /**
     * Both the numeric and the named forms are offered. completeGamemode suggests a player name as
     * the second argument.
     */
    private static final List<String> GAMEMODE_SUBCOMMANDS = List.of("0", "1", "2", "3", "survival", "creative", "adventure", "spectator");

    /**
     * Configs and managers are fetched through this reference on every completion, so suggestions
     * reflect the plugin's state at the moment of typing.
     */
    private final SurvivalPlus plugin;

    public SurvivalPlusTabCompleter(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Switches on the command's registered name, not on the alias the player typed, so each
        // case label must equal a name the command is registered under.
        String cmd = command.getName().toLowerCase(Locale.ROOT);

        // Bukkit's args includes the word currently being typed as its last element, so length 1
        // means the first argument is being completed. With zero there would be nothing to index.
        if (args.length == 0) {
            return Collections.emptyList();
        }

        switch (cmd) {
            case "sp":
                return completeSp(sender, args);
            case "friend":
                return completeFriend(sender, args);
            case "claim":
                return completeClaim(sender, args);
            case "splock":
                return completeSplock(sender, args);
            case "shop":
                return completeShop(sender, args);
            case "money":
            case "bal":
            case "balance":
            case "geld":
                return completeMoney(sender, args);
            case "job":
            case "jobs":
                return completeJob(sender, args);
            case "nick":
                // /nick has no helper method: only its first argument gets suggestions.
                return args.length == 1 ? filterPrefix(NICK_SUBCOMMANDS, args[0]) : Collections.emptyList();
            case "gm":
                return completeGamemode(sender, args);
            case "tp":
            case "tphere":
            case "tpa":
            case "trade":
            case "tradeaccept":
            case "report":
            case "showreport":
            case "clearreport":
            case "block":
            case "unblock":
            case "head":
            case "freeze":
                // Each of these takes one player name as its first argument and gets nothing after
                // it.
                return completePlayerArg(sender, args);
            case "heal":
            case "inv":
            case "ec":
            case "ride":
                // In the shown code this behaves like the group above: a player name for the first
                // argument only.
                return completeOptionalPlayerArg(sender, args);
            case "tploot":
                return completeTploot(args);
            case "startchallenge":
                return completeChallenges(args);
            case "delwarp":
                return completePlayerWarpNames(sender, args);
            case "home":
            case "delhome":
                return completePlayerHomeNames(sender, args);
            default:
                return Collections.emptyList();
        }
    }

    /**
     * Works by position. Position 1 lists subcommands and position 2 depends on the first word.
     * Anything not matched, such as "sp reload x", gets an empty list.
     */
    private List<String> completeSp(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(SP_SUBCOMMANDS, args[0]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("cb")) {
            return filterPrefix(SP_CB_SUBCOMMANDS, args[1]);
        }

        // Third-position completion exists only for "cb remove", and lists the entries currently
        // stored under blocked-commands so the player picks an existing one.
        if (args.length == 3 && args[0].equalsIgnoreCase("cb") && args[1].equalsIgnoreCase("remove")) {
            return filterPrefix(getBlockedCommands(), args[2]);
        }

        if (args.length == 2 && (args[0].equalsIgnoreCase("friendadd") || args[0].equalsIgnoreCase("friendremove"))) {
            return filterPrefix(getOnlinePlayerNames(sender), args[1]);
        }

        return Collections.emptyList();
    }

    private List<String> completeFriend(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(FRIEND_SUBCOMMANDS, args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);

            // These subcommands may name someone who is not yet a friend, so all online players
            // except the sender are offered. "del" and "confirm" offer only stored friends
            // instead.
            if (sub.equals("add") || sub.equals("accept") || sub.equals("deny") || sub.equals("tp")) {
                return filterPrefix(getOnlinePlayerNames(sender), args[1]);
            }

            if (sub.equals("del") || sub.equals("confirm")) {
                return filterPrefix(getFriendNames(sender), args[1]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> completeClaim(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(CLAIM_SUBCOMMANDS, args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);

            // "mark" takes a corner index, so only "1" and "2" are offered.
            if (sub.equals("mark")) {
                return filterPrefix(List.of("1", "2"), args[1]);
            }

            if (sub.equals("trust")
                    || sub.equals("untrust")
                    || sub.equals("kick")
                    || sub.equals("ban")
                    || sub.equals("unban")
                    || sub.equals("unclaim")
                    || sub.equals("del")
                    || sub.equals("delete")) {

                return filterPrefix(getOnlinePlayerNames(sender), args[1]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> completeSplock(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(SPLOCK_SUBCOMMANDS, args[0]);
        }

        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("friendadd") || sub.equals("friendremove")) {
                return filterPrefix(getOnlinePlayerNames(sender), args[1]);
            }
        }

        return Collections.emptyList();
    }

    private List<String> completeMoney(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // Without the admin permission only "pay" and "top" are listed at position 1. The
            // position-2 branch matches on the typed word alone, so a hand-typed "set" still gets
            // player names.
            if (sender.hasPermission("survivalplus.money.admin")) {
                return filterPrefix(MONEY_SUBCOMMANDS, args[0]);
            }
            return filterPrefix(List.of("pay", "top"), args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("pay") || sub.equals("set") || sub.equals("add") || sub.equals("remove")) {
                return filterPrefix(getOnlinePlayerNames(sender), args[1]);
            }
        }
        return Collections.emptyList();
    }

    private List<String> completeJob(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(JOB_SUBCOMMANDS, args[0]);
        }
        if (args.length == 2) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("info") || sub.equals("join") || sub.equals("leave")) {
                // When the plugin has no job manager, no job ids are suggested instead of
                // throwing.
                JobManager jobManager = plugin.getJobManager();
                if (jobManager == null) {
                    return Collections.emptyList();
                }
                return filterPrefix(new ArrayList<>(jobManager.getJobIds()), args[1]);
            }
        }
        return Collections.emptyList();
    }

    private List<String> completeShop(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(SHOP_SUBCOMMANDS, args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("add")) {
            String prefix = args[1];
            // Materials are searched only once at least two characters are typed. For example "d"
            // yields nothing, while "di" lists materials whose names begin with "DI".
            if (prefix.length() < 2) {
                return Collections.emptyList();
            }
            // The result skips filterPrefix, because getMaterialNames does its own upper-case
            // matching, sorting and limit.
            return getMaterialNames(prefix);
        }
        return Collections.emptyList();
    }

    private List<String> completeGamemode(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(GAMEMODE_SUBCOMMANDS, args[0]);
        }
        if (args.length == 2) {
            // The second argument names the player meant. The sender's own name is left out by
            // getOnlinePlayerNames.
            return filterPrefix(getOnlinePlayerNames(sender), args[1]);
        }
        return Collections.emptyList();
    }

    private List<String> completePlayerArg(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(getOnlinePlayerNames(sender), args[0]);
        }
        return Collections.emptyList();
    }

    private List<String> completeOptionalPlayerArg(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(getOnlinePlayerNames(sender), args[0]);
        }
        return Collections.emptyList();
    }

    private List<String> completeTploot(String[] args) {
        if (args.length == 1) {
            return filterPrefix(getWorldNames(), args[0]);
        }
        return Collections.emptyList();
    }

    private List<String> completeChallenges(String[] args) {
        if (args.length == 1) {
            return filterPrefix(getChallengeNames(), args[0]);
        }
        return Collections.emptyList();
    }

    private List<String> completePlayerHomeNames(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(getHomeNames(sender), args[0]);
        }
        return Collections.emptyList();
    }

    private List<String> completePlayerWarpNames(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return filterPrefix(getWarpNames(sender), args[0]);
        }
        return Collections.emptyList();
    }

    /**
     * Collects every online player's name except one equal to the sender's name ignoring case, so
     * a player is never offered their own name.
     */
    private List<String> getOnlinePlayerNames(CommandSender sender) {
        List<String> names = new ArrayList<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.getName().equalsIgnoreCase(sender.getName())) {
                names.add(player.getName());
            }
        }

        return names;
    }

    private List<String> getBlockedCommands() {
        // If the plugin holds no blocked-commands config, a null here yields no suggestions.
        FileConfiguration blocked = plugin.getBlockedCommandsConfig();
        if (blocked == null) {
            return Collections.emptyList();
        }

        List<String> commands = blocked.getStringList("blocked-commands");
        return commands == null ? Collections.emptyList() : commands;
    }

    private List<String> getFriendNames(CommandSender sender) {
        // Friends are stored per player UUID, so non-player senders such as the console get
        // nothing.
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        FileConfiguration friends = plugin.getFriendsConfig();
        if (friends == null) {
            return Collections.emptyList();
        }

        // Reads the string list at "<sender-uuid>.friends". Each entry is expected to be a UUID
        // string.
        List<String> friendIds = friends.getStringList(player.getUniqueId().toString() + ".friends");
        if (friendIds == null || friendIds.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> names = new ArrayList<>();
        for (String id : friendIds) {
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed entry. The catch
                // below skips only that entry, so the remaining friends are still listed.
                UUID uuid = UUID.fromString(id);

                // The server's known name for the UUID is preferred. When it is null, the name
                // stored in the friends config under "<friend-uuid>.name" is used, and an empty or
                // missing stored name drops the entry.
                OfflinePlayer offline = Bukkit.getOfflinePlayer(uuid);
                if (offline.getName() != null) {
                    names.add(offline.getName());
                    continue;
                }

                String storedName = friends.getString(id + ".name");
                if (storedName != null && !storedName.isEmpty()) {
                    names.add(storedName);
                }
            } catch (IllegalArgumentException ignored) {
                // Ungültige UUID im Friend-Eintrag ignorieren
            }
        }

        return names;
    }

    private List<String> getHomeNames(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        FileConfiguration homes = plugin.getHomesConfig();
        if (homes == null) {
            return Collections.emptyList();
        }

        // Homes live under "homes.<uuid>". getKeys(false) returns only the direct children of that
        // section, which are the home names, not anything nested beneath them.
        String path = "homes." + player.getUniqueId();
        if (homes.getConfigurationSection(path) == null) {
            return Collections.emptyList();
        }

        return new ArrayList<>(homes.getConfigurationSection(path).getKeys(false));
    }

    private List<String> getWarpNames(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            return Collections.emptyList();
        }

        WarpManager warpManager = plugin.getWarpManager();
        if (warpManager == null) {
            return Collections.emptyList();
        }

        List<String> warps = new ArrayList<>();
        for (Warp warp : warpManager.getWarps().values()) {
            // Ownership is matched on the player's current name ignoring case, not on the UUID.
            // Only warps whose stored owner string equals that name are listed.
            if (warp.getOwner().equalsIgnoreCase(player.getName())) {
                warps.add(warp.getName());
            }
        }

        return warps;
    }

    private List<String> getChallengeNames() {
        // No challenge manager means no challenge names.
        if (plugin.getFunChallengeManager() == null) {
            return Collections.emptyList();
        }

        List<String> names = new ArrayList<>();
        for (FunChallenge challenge : plugin.getFunChallengeManager().getChallenges()) {
            names.add(challenge.getName());
        }
        return names;
    }

    private List<String> getWorldNames() {
        List<String> names = new ArrayList<>();
        for (World world : Bukkit.getWorlds()) {
            names.add(world.getName());
        }
        return names;
    }

    private List<String> getMaterialNames(String prefix) {
        List<String> names = new ArrayList<>();
        // Material constant names are upper-case, so the prefix is upper-cased and compared
        // case-sensitively. For example "di" becomes "DI".
        String normalized = prefix == null ? "" : prefix.toUpperCase(Locale.ROOT);

        for (Material material : Material.values()) {
            // Materials that are not items, and AIR, are never suggested.
            if (!material.isItem() || material == Material.AIR) {
                continue;
            }
            String name = material.name();
            if (name.startsWith(normalized)) {
                names.add(name);
            }
        }

        // Sorting before truncating keeps the alphabetically first 25 matches. The subList is
        // copied into a new list, so the returned list does not depend on the full one.
        Collections.sort(names);
        if (names.size() > 25) {
            return new ArrayList<>(names.subList(0, 25));
        }
        return names;
    }

    /**
     * Hilfsmethode: Filtert die Optionen nach dem bereits getippten Prefix.
     * Beispiel: "splock" + "fri" -> friendadd, friendremove
     */
    private List<String> filterPrefix(Collection<String> options, String prefix) {
        if (options == null || options.isEmpty()) {
            return Collections.emptyList();
        }

        // Lower-casing both sides makes the match case-insensitive while each option is returned
        // in its original spelling. A null prefix becomes "" and matches every option.
        String normalized = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        List<String> results = new ArrayList<>();
        // De-duplication is on the exact string, so "Bob" and "bob" are both kept. For options
        // [Bob, alice, Bob] and prefix "B" the result is [Bob].
        Set<String> dedup = new HashSet<>();

        for (String option : options) {
            // Null entries in a source list are skipped rather than failing on toLowerCase.
            if (option == null) {
                continue;
            }

            if (option.toLowerCase(Locale.ROOT).startsWith(normalized) && dedup.add(option)) {
                results.add(option);
            }
        }

        // Natural String order is case-sensitive, so options starting with an upper-case letter
        // sort before lower-case ones.
        Collections.sort(results);
        return results;
    }
}
