/*
 * Implements the player-only /friend command (requests, accept, deny, list, two-step removal,
 * teleport) on top of one shared FileConfiguration whose top-level keys are player UUID strings
 * holding a friends list, a pending_requests list, a stored name and a last-online timestamp.
 * onCommand checks the argument count and dispatches to one handler per subcommand. Each handler
 * reads lists with getStringList, changes them, writes them back with set and then calls
 * saveFriendsConfig, which writes the whole config to friends.yml. All chat text comes from
 * langConfig, with & color codes and %s placeholders, and falls back to German defaults.
 */
package de.velvator.survivalplus.commands;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Verwaltet Freundschaftsbeziehungen für Spieler.
 */
public class FriendCommand implements CommandExecutor {
    /**
     * Used only to locate the data folder that friends.yml is saved into.
     */
    private final JavaPlugin plugin;
    /**
     * Shared in-memory friend store; every change made with set stays in memory until
     * saveFriendsConfig writes the file. Under each UUID key, friends lists the player's friends,
     * pending_requests lists the players who asked this player, name is the last known name, and
     * last-online holds epoch milliseconds.
     */
    private final FileConfiguration friendsConfig;
    /**
     * Message templates; every lookup passes a German default, so a missing key still produces
     * text.
     */
    private final FileConfiguration langConfig;
    private final Logger logger;

    /**
     * Only stores the references; the configs are not loaded here, so the caller must hand over
     * already loaded configurations.
     */
    public FriendCommand(JavaPlugin plugin, FileConfiguration friendsConfig, FileConfiguration langConfig, Logger logger) {
        this.plugin = plugin;
        this.friendsConfig = friendsConfig;
        this.langConfig = langConfig;
        this.logger = logger;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and other non-player senders get the player-only message; the pattern variable
        // player is used by every branch below.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-only", "&cDieser Befehl ist nur für Spieler!")));
            return true;
        }

        // A bare /friend shows the help instead of an error.
        if (args.length == 0) {
            sendHelpMessage(player);
            return true;
        }

        // Only the subcommand is lowercased, so "ADD" works; the name argument is passed on
        // exactly as typed.
        String subCommand = args[0].toLowerCase();
        // Each case first checks the exact argument count and on mismatch sends its own usage line
        // and returns true, so Bukkit never prints the plugin.yml usage.
        switch (subCommand) {
            case "add":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.add-usage", "&cVerwendung: /friend add <Spielername>")));
                    return true;
                }
                handleFriendAdd(player, args[1]);
                break;
            case "accept":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.accept-usage", "&cVerwendung: /friend accept <Spielername>")));
                    return true;
                }
                handleFriendAccept(player, args[1]);
                break;
            case "deny":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.deny-usage", "&cVerwendung: /friend deny <Spielername>")));
                    return true;
                }
                handleFriendDeny(player, args[1]);
                break;
            case "list":
                if (args.length != 1) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.list-usage", "&cVerwendung: /friend list")));
                    return true;
                }
                handleFriendList(player);
                break;
            case "del":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.del-usage", "&cVerwendung: /friend del <Spielername>")));
                    return true;
                }
                handleFriendDelete(player, args[1]);
                break;
            // Typed directly, confirm completes the removal without going through del first,
            // because handleFriendConfirmDelete repeats the friendship check itself.
            case "confirm":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.confirm-usage", "&cVerwendung: /friend confirm <Spielername>")));
                    return true;
                }
                handleFriendConfirmDelete(player, args[1]);
                break;
            case "tp":
                if (args.length != 2) {
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.tp-usage", "&cVerwendung: /friend tp <Spielername>")));
                    return true;
                }
                handleFriendTeleport(player, args[1]);
                break;
            // Any unknown subcommand falls back to the help text.
            default:
                sendHelpMessage(player);
                break;
        }
        // Always true: every error path has already sent its own message.
        return true;
    }

    private void sendHelpMessage(Player player) {
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.header", "&6== Freundesliste Hilfe ==")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.add", "&e/friend add <Spielername> &7- Freundschaftsanfrage senden")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.accept", "&e/friend accept <Spielername> &7- Freundschaftsanfrage akzeptieren")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.deny", "&e/friend deny <Spielername> &7- Freundschaftsanfrage ablehnen")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.list", "&e/friend list &7- Liste deiner Freunde anzeigen")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.del", "&e/friend del <Spielername> &7- Freund aus der Liste entfernen")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.tp", "&e/friend tp <Spielername> &7- Zu einem Freund teleportieren")));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.help.footer", "&6=======================")));
    }

    /**
     * Unlike accept, deny and del, adding requires the target to be online, because getPlayerExact
     * is the only lookup used here.
     */
    private void handleFriendAdd(Player player, String targetName) {
        Player target = Bukkit.getPlayerExact(targetName);
        if (target == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", targetName)));
            return;
        }
        // Compares UUIDs rather than names, so a differently cased own name is still rejected.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.self", "&cDu kannst dich nicht selbst hinzufügen!")));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        UUID targetUUID = target.getUniqueId();
        // The sender's friend list and the target's pending list are read; getStringList yields an
        // empty list for a missing path, so players without any entry yet pass through normally.
        List<String> playerFriends = friendsConfig.getStringList(playerUUID + ".friends");
        List<String> pendingRequests = friendsConfig.getStringList(targetUUID + ".pending_requests");

        // Only the sender's own list is checked for an existing friendship.
        if (playerFriends.contains(targetUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.already-friends", "&cDu bist bereits mit %s befreundet!").replace("%s", targetName)));
            return;
        }
        // Blocks a second request from the same sender while the first is still pending.
        if (pendingRequests.contains(playerUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.request-pending", "&cDu hast bereits eine Anfrage an %s gesendet!").replace("%s", targetName)));
            return;
        }

        // Appending alone does not change the config; the list has to be written back with set on
        // the next line.
        pendingRequests.add(playerUUID.toString());
        friendsConfig.set(targetUUID + ".pending_requests", pendingRequests);
        // Both names are recorded so that getUUIDFromName and getNameFromUUID can resolve these
        // players later while they are offline.
        friendsConfig.set(targetUUID + ".name", targetName);
        friendsConfig.set(playerUUID + ".name", player.getName());
        // Stamps the sender's last-online, so the list can show a time for them even before
        // updateLastOnline has run.
        friendsConfig.set(playerUUID + ".last-online", System.currentTimeMillis());
        // The request is saved before any message goes out; if the save fails, the error is only
        // logged and the request still exists in memory.
        saveFriendsConfig();

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.add.sent", "&aFreundschaftsanfrage an %s gesendet!").replace("%s", targetName)));
        // Builds one chat line from the text plus two buttons. SUGGEST_COMMAND only puts "/friend
        // accept <name>" or "/friend deny <name>" into the chat box, and the target still has to
        // send it.
        TextComponent message = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.add.received", "&aDu hast eine Freundschaftsanfrage von %s erhalten! ").replace("%s", player.getName())));
        TextComponent accept = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.add.accept-button", "&a[Accept]")));
        accept.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/friend accept " + player.getName()));
        TextComponent deny = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.add.deny-button", "&c [Deny]")));
        deny.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/friend deny " + player.getName()));
        message.addExtra(accept);
        message.addExtra(deny);
        target.spigot().sendMessage(message);
        logger.info("Freundschaftsanfrage von " + player.getName() + " an " + targetName + " gesendet.");
    }

    /**
     * The requester may have gone offline since asking; then the UUID is resolved from the stored
     * names, and only if that also fails is "not found" sent.
     */
    private void handleFriendAccept(Player player, String requesterName) {
        Player requester = Bukkit.getPlayerExact(requesterName);
        if (requester == null) {
            UUID requesterUUID = getUUIDFromName(requesterName);
            if (requesterUUID == null) {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", requesterName)));
                return;
            }
            acceptFriendRequest(player, requesterUUID, requesterName);
        } else {
            acceptFriendRequest(player, requester.getUniqueId(), requesterName);
        }
    }

    /**
     * Precondition: the requester's UUID must be in this player's pending list; otherwise nothing
     * is changed and the no-request message is sent.
     */
    private void acceptFriendRequest(Player player, UUID requesterUUID, String requesterName) {
        UUID playerUUID = player.getUniqueId();
        List<String> pendingRequests = friendsConfig.getStringList(playerUUID + ".pending_requests");

        if (!pendingRequests.contains(requesterUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.no-request", "&cKeine Anfrage von %s gefunden!").replace("%s", requesterName)));
            return;
        }

        // Accepting writes the friendship into both players' lists, unless a list already holds
        // it (both may have asked each other). Everything is set before the one save.
        pendingRequests.remove(requesterUUID.toString());
        friendsConfig.set(playerUUID + ".pending_requests", pendingRequests);
        List<String> playerFriends = friendsConfig.getStringList(playerUUID + ".friends");
        List<String> requesterFriends = friendsConfig.getStringList(requesterUUID + ".friends");
        if (!playerFriends.contains(requesterUUID.toString())) playerFriends.add(requesterUUID.toString());
        if (!requesterFriends.contains(playerUUID.toString())) requesterFriends.add(playerUUID.toString());
        friendsConfig.set(playerUUID + ".friends", playerFriends);
        friendsConfig.set(playerUUID + ".name", player.getName());
        friendsConfig.set(requesterUUID + ".friends", requesterFriends);
        // Stores the name as it was typed in the command, so its case follows the input.
        friendsConfig.set(requesterUUID + ".name", requesterName);
        saveFriendsConfig();

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.accept.success", "&aDu bist jetzt mit %s befreundet!").replace("%s", requesterName)));
        // The requester is notified only if online; an offline requester gets no message later.
        Player requester = Bukkit.getPlayer(requesterUUID);
        if (requester != null) {
            requester.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.accept.notify", "&a%s hat deine Freundschaftsanfrage akzeptiert!").replace("%s", player.getName())));
        }
        logger.info(player.getName() + " hat die Freundschaftsanfrage von " + requesterName + " akzeptiert.");
    }

    /**
     * Resolves the requester through getUUIDFromName, so a request from a player who has since
     * gone offline can still be denied if their name is stored.
     */
    private void handleFriendDeny(Player player, String requesterName) {
        UUID requesterUUID = getUUIDFromName(requesterName);
        if (requesterUUID == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", requesterName)));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        List<String> pendingRequests = friendsConfig.getStringList(playerUUID + ".pending_requests");

        if (!pendingRequests.contains(requesterUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.no-request", "&cKeine Anfrage von %s gefunden!").replace("%s", requesterName)));
            return;
        }

        // Only the target's pending entry is removed; the requester's data is left untouched, so
        // they may send a new request.
        pendingRequests.remove(requesterUUID.toString());
        friendsConfig.set(playerUUID + ".pending_requests", pendingRequests);
        saveFriendsConfig();

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.deny.success", "&aFreundschaftsanfrage von %s abgelehnt.").replace("%s", requesterName)));
        Player requester = Bukkit.getPlayer(requesterUUID);
        if (requester != null) {
            requester.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.deny.notify", "&c%s hat deine Freundschaftsanfrage abgelehnt.").replace("%s", player.getName())));
        }
        logger.info(player.getName() + " hat die Freundschaftsanfrage von " + requesterName + " abgelehnt.");
    }

    /**
     * Sends a header, one clickable line per stored friend and a footer; an empty list yields the
     * empty message between them.
     */
    private void handleFriendList(Player player) {
        UUID playerUUID = player.getUniqueId();
        List<String> friendUUIDs = friendsConfig.getStringList(playerUUID + ".friends");

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.header", "&6=== Deine Freundesliste ===")));
        if (friendUUIDs.isEmpty()) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.empty", "&7Du hast keine Freunde.")));
        } else {
            // The date pattern comes from langConfig; SimpleDateFormat throws
            // IllegalArgumentException for an invalid pattern, which ends the command after the
            // header was already sent.
            SimpleDateFormat dateFormat = new SimpleDateFormat(langConfig.getString("friend.list.date-format", "dd.MM.yyyy HH:mm:ss"));
            for (String friendUUID : friendUUIDs) {
                // Entries written by this class come from UUID.toString, so fromString parses
                // them; the name falls back to the stored name or the UUID string.
                String friendName = getNameFromUUID(UUID.fromString(friendUUID));
                Player friend = Bukkit.getPlayer(UUID.fromString(friendUUID));
                TextComponent entry = new TextComponent();

                // Verwende %s direkt, aber ersetze in den Lang-Strings entsprechend
                if (friend != null) {
                    // The two %s are filled in order: first the name, then the status text. With
                    // the default template and a friend named Alex this gives "&eAlex: &aOnline".
                    // Color codes are translated afterwards, so codes inside the status text are
                    // converted as well.
                    entry.addExtra(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.entry", "&e%s: %s")
                            .replaceFirst("%s", friendName)
                            .replaceFirst("%s", langConfig.getString("friend.list.online", "&aOnline"))));
                } else {
                    // A value of 0 means no timestamp was ever stored, which is shown as the
                    // unknown text instead of a date.
                    long lastOnline = friendsConfig.getLong(friendUUID + ".last-online", 0);
                    String lastOnlineStr = lastOnline > 0 ? dateFormat.format(new Date(lastOnline)) : langConfig.getString("friend.list.unknown", "&7Unbekannt");
                    // The offline template has three %s: the two replaceFirst calls fill the name
                    // and then the status, and replace fills every remaining one, in the default
                    // template only the last, with the formatted time.
                    entry.addExtra(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.entry-offline", "&e%s: %s &7(Zuletzt online: %s)")
                            .replaceFirst("%s", friendName)
                            .replaceFirst("%s", langConfig.getString("friend.list.offline", "&7Offline"))
                            .replace("%s", lastOnlineStr)));
                }

                // The [X] button suggests /friend del, so removing from the list still goes
                // through the confirmation step.
                TextComponent removeButton = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.remove-button", "&c[X]")));
                removeButton.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/friend del " + friendName));
                entry.addExtra(" ");
                entry.addExtra(removeButton);
                player.spigot().sendMessage(entry);
            }
        }
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.list.footer", "&6=====================")));
        // Logs at info level on every list view.
        logger.info("Freundesliste für " + player.getName() + " angezeigt.");
    }

    /**
     * Changes nothing: it checks that the name resolves and is in the sender's list, then only
     * shows a prompt whose Confirm button suggests /friend confirm and whose Cancel button
     * suggests /friend list.
     */
    private void handleFriendDelete(Player player, String friendName) {
        UUID friendUUID = getUUIDFromName(friendName);
        if (friendUUID == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", friendName)));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        List<String> playerFriends = friendsConfig.getStringList(playerUUID + ".friends");

        if (!playerFriends.contains(friendUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.not-friends", "&c%s ist nicht in deiner Freundesliste!").replace("%s", friendName)));
            return;
        }

        TextComponent confirmMessage = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.del.confirm", "&cMöchtest du %s wirklich aus deiner Freundesliste entfernen? ").replace("%s", friendName)));
        TextComponent confirmButton = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.del.confirm-button", "&a[Confirm]")));
        confirmButton.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/friend confirm " + friendName));
        TextComponent cancelButton = new TextComponent(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.del.cancel-button", "&c[Cancel]")));
        cancelButton.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/friend list"));
        confirmMessage.addExtra(confirmButton);
        confirmMessage.addExtra(" ");
        confirmMessage.addExtra(cancelButton);
        player.spigot().sendMessage(confirmMessage);
        logger.info(player.getName() + " wurde zur Bestätigung aufgefordert, " + friendName + " aus der Freundesliste zu entfernen.");
    }

    /**
     * Removes the friendship in both directions, but only the sender's list is checked; removing
     * from the friend's list does nothing if the entry is already missing there.
     */
    private void handleFriendConfirmDelete(Player player, String friendName) {
        UUID friendUUID = getUUIDFromName(friendName);
        if (friendUUID == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", friendName)));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        List<String> playerFriends = friendsConfig.getStringList(playerUUID + ".friends");
        List<String> friendFriends = friendsConfig.getStringList(friendUUID + ".friends");

        if (!playerFriends.contains(friendUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.not-friends", "&c%s ist nicht in deiner Freundesliste!").replace("%s", friendName)));
            return;
        }

        // List.remove drops only the first occurrence; accept never adds a UUID twice, so one call
        // removes the entry.
        playerFriends.remove(friendUUID.toString());
        friendFriends.remove(playerUUID.toString());
        friendsConfig.set(playerUUID + ".friends", playerFriends);
        friendsConfig.set(friendUUID + ".friends", friendFriends);
        saveFriendsConfig();

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.del.success", "&a%s wurde aus deiner Freundesliste entfernt.").replace("%s", friendName)));
        // Only an online friend is told about the removal.
        Player friend = Bukkit.getPlayer(friendUUID);
        if (friend != null) {
            friend.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.del.notify", "&c%s hat dich aus seiner Freundesliste entfernt.").replace("%s", player.getName())));
        }
        logger.info(player.getName() + " hat " + friendName + " aus der Freundesliste entfernt.");
    }

    /**
     * The friend must be online, in the sender's friends list and in the same world; the sender is
     * then moved to the friend's current location at once.
     */
    private void handleFriendTeleport(Player player, String friendName) {
        Player friend = Bukkit.getPlayerExact(friendName);
        if (friend == null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.player-not-found", "&cSpieler %s nicht gefunden!").replace("%s", friendName)));
            return;
        }

        UUID playerUUID = player.getUniqueId();
        UUID friendUUID = friend.getUniqueId();
        List<String> playerFriends = friendsConfig.getStringList(playerUUID + ".friends");

        if (!playerFriends.contains(friendUUID.toString())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.not-friends", "&c%s ist nicht in deiner Freundesliste!").replace("%s", friendName)));
            return;
        }

        // Teleporting across worlds is refused, even between friends.
        if (!player.getWorld().equals(friend.getWorld())) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.error.different-world", "&cIhr müsst in derselben Welt sein, um zu teleportieren!")));
            return;
        }

        player.teleport(friend.getLocation());
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.tp.success", "&aDu wurdest zu %s teleportiert!").replace("%s", friendName)));
        friend.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.tp.notify", "&a%s hat sich zu dir teleportiert.").replace("%s", player.getName())));
        logger.info(player.getName() + " hat sich zu " + friendName + " teleportiert.");
    }

    /**
     * Resolves a name to a UUID by trying an online player first and then scanning the stored
     * names, ignoring case. Input "alex" therefore matches a stored "Alex". If several UUIDs store
     * the same name, the first key in iteration order wins. Returns null when nothing matches.
     */
    private UUID getUUIDFromName(String name) {
        Player target = Bukkit.getPlayerExact(name);
        if (target != null) return target.getUniqueId();

        // Only top-level keys are scanned; a key that is not a UUID makes fromString throw and is
        // skipped by the catch.
        for (String key : friendsConfig.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(key);
                String storedName = friendsConfig.getString(key + ".name");
                if (storedName != null && storedName.equalsIgnoreCase(name)) {
                    return uuid;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
        }
        return null;
    }

    /**
     * Prefers the live name, then the stored one, and finally returns the UUID string, so a list
     * entry always has some text.
     */
    private String getNameFromUUID(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) return player.getName();

        String storedName = friendsConfig.getString(uuid + ".name");
        if (storedName != null) return storedName;

        return uuid.toString();
    }

    /**
     * Writes the entire config to friends.yml in the data folder on every call. An IOException is
     * logged and its stack trace printed but not rethrown, so callers go on and send their success
     * messages anyway.
     */
    private void saveFriendsConfig() {
        try {
            friendsConfig.save(new File(plugin.getDataFolder(), "friends.yml"));
            logger.fine("friends.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            logger.severe("Fehler beim Speichern der friends.yml: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends the join message to each of the player's friends who is online right now. The list
     * comes only from the joining player's own entry, and neither the name nor last-online is
     * updated here.
     */
    public void notifyFriendsOfJoin(Player player) {
        UUID playerUUID = player.getUniqueId();
        for (String friendUUIDStr : friendsConfig.getStringList(playerUUID + ".friends")) {
            Player friend = Bukkit.getPlayer(UUID.fromString(friendUUIDStr));
            if (friend != null) {
                friend.sendMessage(ChatColor.translateAlternateColorCodes('&', langConfig.getString("friend.join.notify", "&aDein Freund %s ist dem Server beigetreten.").replace("%s", player.getName())));
            }
        }
    }

    /**
     * Stores the current time in milliseconds as last-online and saves at once; handleFriendList
     * shows this value for offline friends.
     */
    public void updateLastOnline(Player player) {
        UUID playerUUID = player.getUniqueId();
        friendsConfig.set(playerUUID + ".last-online", System.currentTimeMillis());
        saveFriendsConfig();
    }
}
