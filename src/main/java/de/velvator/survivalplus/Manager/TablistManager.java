/*
 * Loads tablist.yml settings once, then runs a repeating scheduler task that rebuilds each online
 * player's tab-list header, footer, list name and nametag team from rotating animation frames. On
 * every tick the task rereads nicknames.yml, looks up each player's nickname by UUID and rank
 * prefix (LuckPerms, then PlaceholderAPI, then a default), and sends header and footer through
 * whichever Adventure or String method the player object exposes via reflection. The same instance
 * is a chat listener that rewrites the chat format with prefix and nickname. It is registered even
 * when the tablist is disabled, and it then reloads nicknames itself because no task does. Both
 * paths share nicknameConfig, luckPerms and hasPlaceholderAPI.
 */
package de.velvator.survivalplus.Manager;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;

public class TablistManager implements Listener {
    private final SurvivalPlus plugin;
    /**
     * Animation frames; the constructor puts at least one entry in each list when enabled, so the
     * modulo at the end of each tick never divides by zero.
     */
    private final List<String> headerAnim = new ArrayList<>();
    private final List<String> footerAnim = new ArrayList<>();
    /**
     * Shared by all players: every player sees the same frame during a tick, and the index only
     * advances after the loop.
     */
    private int headerIndex = 0;
    private int footerIndex = 0;

    // Konfiguration
    private boolean enabled;
    private String serverName;
    private String website;
    private String teamspeakAddress;
    private String discordAddress;
    private boolean showTeamspeak;
    private boolean showDiscord;
    private String staffPermission;
    private String separatorLine;

    // Services
    private LuckPerms luckPerms;
    /**
     * Checked once in the constructor, so PlaceholderAPI enabled later is not picked up.
     */
    private boolean hasPlaceholderAPI;

    // Nickname System
    private FileConfiguration nicknameConfig;

    // Scoreboard für Nametags
    private final Scoreboard scoreboard;
    private final Map<String, Team> prefixTeams = new HashMap<>();

    // Hex-Pattern für Nicknames
    private static final Pattern HEX_PATTERN = Pattern.compile("#[a-fA-F0-9]{6}");

    public TablistManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        // Null when no scoreboard manager is available yet; updateNametag then returns immediately
        // and nametags are never set.
        this.scoreboard = Bukkit.getScoreboardManager() != null ?
                Bukkit.getScoreboardManager().getMainScoreboard() : null;

        // Lade/kopiere Standard-tablist.yml
        try {
            File tlFile = new File(plugin.getDataFolder(), "tablist.yml");
            // Copies the bundled default only when the file is missing, so edits on disk are kept;
            // any failure is ignored and the defaults below apply.
            if (!tlFile.exists()) {
                plugin.saveResource("tablist.yml", false);
            }
        } catch (Exception e) {
        }

        // Stelle sicher, dass die Config geladen ist
        try {
            // Rereads the file so the values read next reflect what is on disk, including a
            // just-copied default.
            plugin.reloadTablistConfig();
        } catch (Exception e) {
        }

        FileConfiguration tl = plugin.getTablistConfig();
        enabled = tl.getBoolean("enabled", true);
        serverName = tl.getString("server-name", "SurvivalPlus");
        website = tl.getString("website", "www.example.com");
        teamspeakAddress = tl.getString("teamspeak-address", "ts.example.com");
        discordAddress = tl.getString("discord-address", "discord.gg/example");
        showTeamspeak = tl.getBoolean("show-teamspeak", true);
        showDiscord = tl.getBoolean("show-discord", true);
        staffPermission = tl.getString("staff-permission", "survivalplus.staff");
        separatorLine = tl.getString("separator-line", "&8&l&m================");

        // LuckPerms Setup
        try {
            // Catching Throwable covers both an unloaded provider and a missing LuckPerms class,
            // and the field is left null in either case.
            luckPerms = LuckPermsProvider.get();
        } catch (Throwable t) {
            luckPerms = null;
        }
        hasPlaceholderAPI = Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");

        // Events registrieren (auch wenn die Tablist deaktiviert ist)
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Wenn deaktiviert, schalte weitere Initialisierung ab
        if (!enabled) {
            // Returns after event registration so chat formatting still works, but no frames are
            // loaded and no task is started.
            plugin.getLogger().info("Tablist ist deaktiviert (tablist.yml -> enabled: false)");
            return;
        }

        // Lade Animations-Listen
        List<String> cfgHeader = tl.getStringList("header-animations");
        List<String> cfgFooter = tl.getStringList("footer-animations");

        // A missing or empty list falls back to one built-in frame, so a config without animations
        // still shows a header and footer.
        if (cfgHeader != null && !cfgHeader.isEmpty()) {
            headerAnim.addAll(cfgHeader);
        } else {
            // Fallback
            headerAnim.add("&6&l{server}\n&7Willkommen, &a{player}\n&7Online Player: &e{online}\n&6Online Staff: &e{staff}\n");
        }

        if (cfgFooter != null && !cfgFooter.isEmpty()) {
            footerAnim.addAll(cfgFooter);
        } else {
            footerAnim.add("&7SurvivalPlus &8| &eDein Abenteuer!");
        }

        startAnimation();
    }

    private void startAnimation() {
        if (!enabled) return;
        // Clamped to at least one tick; for example 0 or -5 in the config becomes 1.
        int intervalTicks = Math.max(1, plugin.getTablistConfig().getInt("interval-ticks", 20));

        // Runs on the server thread with a 40-tick initial delay, then repeats every
        // intervalTicks.
        new BukkitRunnable() {
            @Override
            public void run() {
                // Nickname-Config neu laden
                reloadNicknameConfig();

                // Guard for the empty-frame case, which would otherwise fail on get() and on the
                // modulo below.
                if (headerAnim.isEmpty() || footerAnim.isEmpty()) return;

                int online = Bukkit.getOnlinePlayers().size();
                // Counted once per tick and shared by every player's header.
                int staff = (int) Bukkit.getOnlinePlayers().stream()
                        .filter(p -> p.hasPermission(staffPermission))
                        .count();

                // Datum und Uhrzeit
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // Captured once per tick, so every footer in one round shows the same time.
                String currentDateTime = sdf.format(new Date());

                for (Player p : Bukkit.getOnlinePlayers()) {
                    try {
                        // Spielername ggf. durch Nickname ersetzen
                        String displayName = getNickname(p);
                        // An empty or missing nickname falls back to the account name for the list
                        // and header.
                        if (displayName == null || displayName.trim().isEmpty()) {
                            displayName = p.getName();
                        }

                        // Vollen Prefix/Rangpräfix holen
                        String prefix = getPlayerPrefix(p);

                        // Nametag im Scoreboard setzen
                        updateNametag(p, prefix, getNickname(p));

                        // Ping holen
                        int ping = getPlayerPing(p);

                        // Player-List-Name mit Prefix + farbigem Namen + Ping setzen
                        String playerListName;
                        // With neither LuckPerms nor PlaceholderAPI the list name is the bare
                        // name, with no prefix and no ping. Otherwise, for prefix "&c[Admin] ",
                        // name "Bob" and ping 42, it becomes "&c[Admin] Bob&8 | &e42ms" before
                        // color translation. A ping of -1 (lookup failed) drops the ping part.
                        if (luckPerms != null || hasPlaceholderAPI) {
                            String pingText = (ping >= 0 ? "&8 | &e" + ping + "ms" : "");
                            playerListName = color(prefix + displayName + pingText);
                        } else {
                            playerListName = displayName;
                        }

                        // If the full list name is rejected, a second attempt sets only the
                        // colored display name.
                        try {
                            p.setPlayerListName(playerListName);
                        } catch (Exception ignore) {
                            try {
                                p.setPlayerListName(color(displayName));
                            } catch (Exception ignore2) {
                            }
                        }

                        // Header anpassen (Platzhalter)
                        String header = headerAnim.get(headerIndex)
                                .replace("{server}", serverName)
                                .replace("{player}", displayName)
                                .replace("{online}", String.valueOf(online))
                                .replace("{staff}", String.valueOf(staff));

                        // Footer mit newlines bauen (lesbar)
                        StringBuilder footerBuilder = new StringBuilder();
                        // The footer is rebuilt per player from the current frame, a separator, an
                        // optional contact line, the website, a second separator and the
                        // timestamp.
                        String footerRaw = footerAnim.get(footerIndex);
                        footerBuilder.append("\n");
                        footerBuilder.append(color(footerRaw)).append("\n");
                        footerBuilder.append(color(separatorLine)).append("\n");

                        // Teamspeak & Discord Block
                        if (showTeamspeak || showDiscord) {
                            // Produces "TS: … | Discord: …" when both are shown; the " | " joiner
                            // is added only when both flags are true.
                            StringBuilder contacts = new StringBuilder();
                            if (showTeamspeak) {
                                contacts.append("&7TS: &a").append(teamspeakAddress);
                            }
                            if (showTeamspeak && showDiscord) contacts.append(" &8| ");
                            if (showDiscord) {
                                contacts.append("&7Discord: &d").append(discordAddress);
                            }
                            footerBuilder.append(color(contacts.toString())).append("\n");
                        }

                        footerBuilder.append("     &7Webseite: &b").append(website).append("\n");
                        footerBuilder.append(color(separatorLine)).append("\n");
                        footerBuilder.append("&7Datum & Uhrzeit: &e").append(currentDateTime);

                        String finalHeader = color(header);
                        String finalFooter = color(footerBuilder.toString());

                        // Versuche Adventure Component API, fallback auf String API
                        boolean sentComponent = tryAdventureComponent(p, header, footerBuilder.toString());
                        // Adventure is tried with the uncolored header and footer, because that
                        // method colors them itself or parses them as MiniMessage. The String API
                        // receives the pre-colored versions only when no component method was
                        // found.
                        if (!sentComponent) {
                            tryStringMethod(p, finalHeader, finalFooter);
                        }

                    } catch (Exception ex) {
                        // Caught per player, so one failing player does not stop the others for
                        // this tick.
                        plugin.getLogger().warning("TablistManager error: " + ex.getMessage());
                    }
                }

                // With 3 header frames the index goes 0, 1, 2, 0, …; header and footer lists
                // rotate independently, so lists of different lengths drift against each other.
                headerIndex = (headerIndex + 1) % headerAnim.size();
                footerIndex = (footerIndex + 1) % footerAnim.size();
            }
        }.runTaskTimer(plugin, 40L, intervalTicks);
    }

    /**
     * Called on every animation tick, and on every chat message when the tablist is disabled. Any
     * failure sets the config to null, which makes getNickname return null so real names are used.
     */
    private void reloadNicknameConfig() {
        try {
            File f = new File(plugin.getDataFolder(), "nicknames.yml");
            if (!f.exists()) plugin.saveResource("nicknames.yml", false);
            nicknameConfig = YamlConfiguration.loadConfiguration(f);
        } catch (Exception ignored) {
            nicknameConfig = null;
        }
    }

    /**
     * Nicknames are top-level keys holding the player's UUID string; a blank value counts as no
     * nickname.
     */
    private String getNickname(Player player) {
        if (nicknameConfig == null) return null;

        try {
            String uuid = player.getUniqueId().toString();
            String nickname = nicknameConfig.getString(uuid);

            if (nickname == null || nickname.trim().isEmpty()) return null;

            // Unterstütze Hex-Farben in Nicknames
            return translateNickColors(nickname);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Translates & codes first, then replaces each "#rrggbb" with the hex color string from
     * BungeeCord's ChatColor.of. Because the & step runs first, a hex code written as "&#rrggbb"
     * keeps its "&".
     */
    public static String translateNickColors(String message) {
        // Erst normale Farbcodes
        message = ChatColor.translateAlternateColorCodes('&', message);

        // Dann Hex-Farben
        Matcher matcher = HEX_PATTERN.matcher(message);
        // StringBuffer is the type Matcher.appendReplacement accepts here; appendTail adds the
        // text after the last match.
        StringBuffer buffer = new StringBuffer();

        while (matcher.find()) {
            String hex = matcher.group();
            String replacement = net.md_5.bungee.api.ChatColor.of(hex).toString();
            matcher.appendReplacement(buffer, replacement);
        }

        matcher.appendTail(buffer);
        return buffer.toString();
    }

    private void updateNametag(Player player, String prefix, String nickname) {
        if (scoreboard == null) return;

        try {
            // A player with a nickname gets a team of their own, so the nickname prefix is not
            // shared with everyone of the same rank.
            String teamName = generateTeamName(player, nickname == null || nickname.trim().isEmpty() ? prefix : null);
            // A player with a nickname passes a null prefix, so generateTeamName gives them the
            // UUID-based team.
            Team team = scoreboard.getTeam(teamName);

            // registerNewTeam throws IllegalArgumentException when the name is already registered,
            // so the team is fetched again in that case.
            if (team == null) {
                try {
                    team = scoreboard.registerNewTeam(teamName);
                } catch (IllegalArgumentException e) {
                    team = scoreboard.getTeam(teamName);
                }
            }

            if (team == null) return;

            // Setze Prefix
            String displayPrefix;
            if (nickname == null || nickname.trim().isEmpty()) {
                // Without a nickname the team prefix is the rank prefix, or the default
                // "[Spieler]" tag if that is blank. With a nickname, the already translated
                // nickname itself is the prefix shown before the player's name.
                String rp = (prefix == null || prefix.trim().isEmpty()) ? "&7[&aSpieler&7]&f " : prefix;
                displayPrefix = color(rp);
            } else {
                displayPrefix = nickname;
            }

            try {
                team.setPrefix(displayPrefix);
            } catch (Exception ignore) {
            }

            // Füge Spieler zum Team hinzu
            String playerName = player.getName();
            // Only when the player is not yet in the target team is it removed from every other
            // team of the main scoreboard and then added. A player whose prefix or nickname
            // changes therefore moves teams on the next tick.
            if (!team.hasEntry(playerName)) {
                // Entferne aus anderen Teams
                for (Team other : scoreboard.getTeams()) {
                    if (other != null && !other.getName().equals(teamName)) {
                        try {
                            other.removeEntry(playerName);
                        } catch (Exception ignored) {
                        }
                    }
                }

                try {
                    team.addEntry(playerName);
                } catch (Exception ignored) {
                }
            }

            // Weise Scoreboard allen Online-Spielern zu
            for (Player p : Bukkit.getOnlinePlayers()) {
                try {
                    // Runs once for each updated player on every tick, so any player whose
                    // scoreboard was replaced is switched back to the main scoreboard within a
                    // tick.
                    if (p.getScoreboard() != scoreboard) {
                        p.setScoreboard(scoreboard);
                    }
                } catch (Exception ignored) {
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * A null or blank prefix gives "nametag_" plus the first 8 characters of the UUID. Otherwise
     * all non-alphanumerics are stripped, the rest is lowercased and cut to 12 characters. For
     * example "&c[Admin] " becomes "prefix_cadmin"; the color letter stays, and prefixes differing
     * only in symbols share a team.
     */
    private String generateTeamName(Player player, String prefix) {
        if (prefix == null || prefix.trim().isEmpty()) {
            return "nametag_" + player.getUniqueId().toString().substring(0, 8);
        }

        // Erzeuge deterministischen Teamnamen basierend auf Prefix
        String cleaned = prefix.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
        return "prefix_" + cleaned.substring(0, Math.min(cleaned.length(), 12));
    }

    // Versuch, Adventure Components zu verwenden
    private boolean tryAdventureComponent(Player player, String plainHeader, String plainFooter) {
        // Everything is done by reflection, so the class works whether or not Adventure is on the
        // classpath. It returns true only when a send method was actually invoked.
        try {
            Class<?> componentClazz = Class.forName("net.kyori.adventure.text.Component");
            Method textMethod = null;

            try {
                // Looks for Component.text(CharSequence) first, then text(String).
                textMethod = componentClazz.getMethod("text", CharSequence.class);
            } catch (NoSuchMethodException e1) {
                try {
                    textMethod = componentClazz.getMethod("text", String.class);
                } catch (NoSuchMethodException ignore) {
                }
            }

            Object compHeader = null;
            Object compFooter = null;
            if (textMethod != null) {
                // The legacy § codes are placed into a plain text component rather than parsed.
                compHeader = textMethod.invoke(null, color(plainHeader));
                compFooter = textMethod.invoke(null, color(plainFooter));
            } else {
                // Fallback: MiniMessage
                try {
                    // Used only when no text factory exists; the raw strings with & codes are
                    // passed to MiniMessage unchanged.
                    Class<?> miniMessageClazz = Class.forName("net.kyori.adventure.text.minimessage.MiniMessage");
                    Method getMethod = miniMessageClazz.getMethod("miniMessage");
                    Object miniInstance = getMethod.invoke(null);
                    Method deserialize = miniMessageClazz.getMethod("deserialize", String.class);
                    compHeader = deserialize.invoke(miniInstance, plainHeader);
                    compFooter = deserialize.invoke(miniInstance, plainFooter);
                } catch (Exception ignore) {
                    return false;
                }
            }

            if (compHeader == null || compFooter == null) return false;

            // Tries a combined header/footer method under two names, then separate header and
            // footer methods; each needs exact Component parameter types.
            Method sendMethod = findMethod(player.getClass(), "sendPlayerListHeaderAndFooter", componentClazz, componentClazz);
            if (sendMethod == null) {
                sendMethod = findMethod(player.getClass(), "setPlayerListHeaderFooter", componentClazz, componentClazz);
            }
            if (sendMethod != null) {
                sendMethod.invoke(player, compHeader, compFooter);
                return true;
            }

            Method hHeader = findMethod(player.getClass(), "sendPlayerListHeader", componentClazz);
            Method hFooter = findMethod(player.getClass(), "sendPlayerListFooter", componentClazz);
            if (hHeader != null && hFooter != null) {
                hHeader.invoke(player, compHeader);
                hFooter.invoke(player, compFooter);
                return true;
            }

        } catch (ClassNotFoundException ignore) {
            // Adventure nicht verfügbar
        } catch (Exception ex) {
            // unbekannter Fehler
        }
        return false;
    }

    // Fallback: String-basierte API
    private boolean tryStringMethod(Player player, String coloredHeader, String coloredFooter) {
        try {
            // Same lookup order as the component path, but with String parameters; the caller
            // ignores the result, so failure leaves the previous header and footer.
            Method sendMethod = findMethod(player.getClass(), "sendPlayerListHeaderFooter", String.class, String.class);
            if (sendMethod == null) {
                sendMethod = findMethod(player.getClass(), "setPlayerListHeaderFooter", String.class, String.class);
            }
            if (sendMethod != null) {
                sendMethod.invoke(player, coloredHeader, coloredFooter);
                return true;
            }

            Method hHeader = findMethod(player.getClass(), "sendPlayerListHeader", String.class);
            Method hFooter = findMethod(player.getClass(), "sendPlayerListFooter", String.class);
            if (hHeader != null && hFooter != null) {
                hHeader.invoke(player, coloredHeader);
                hFooter.invoke(player, coloredFooter);
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Returns null when no public method with exactly these parameter types exists on the class or
     * its superclasses.
     */
    private Method findMethod(Class<?> clazz, String name, Class<?>... params) {
        Class<?> cur = clazz;
        while (cur != null) {
            try {
                Method m = cur.getMethod(name, params);
                if (m != null) return m;
            } catch (NoSuchMethodException ignore) {
            }
            cur = cur.getSuperclass();
        }
        return null;
    }

    /**
     * Returns a raw prefix with & codes and a trailing space that callers translate. The order is:
     * LuckPerms cached meta prefix; then, when that is blank or fails, the %luckperms_prefix%
     * placeholder if PlaceholderAPI is enabled; otherwise the default "[Spieler]" tag.
     */
    private String getPlayerPrefix(Player player) {
        if (luckPerms != null) {
            try {
                User user = luckPerms.getPlayerAdapter(Player.class).getUser(player);
                String prefix = user.getCachedData().getMetaData().getPrefix();
                if (prefix != null && !prefix.trim().isEmpty()) return prefix + " ";
            } catch (Exception ignored) {
            }

            if (hasPlaceholderAPI) {
                try {
                    String prefix = PlaceholderAPI.setPlaceholders(player, "%luckperms_prefix%");
                    if (prefix == null || prefix.trim().isEmpty()) return "&7[&aSpieler&7]&f ";
                    return prefix + " ";
                } catch (Exception ignored) {
                    return "&7[&aSpieler&7]&f ";
                }
            }

            return "&7[&aSpieler&7]&f ";
        }

        if (hasPlaceholderAPI) {
            try {
                String prefix = PlaceholderAPI.setPlaceholders(player, "%luckperms_prefix%");
                if (prefix == null || prefix.trim().isEmpty()) return "&7[&aSpieler&7]&f ";
                return prefix + " ";
            } catch (Exception ignored) {
                return "&7[&aSpieler&7]&f ";
            }
        }

        return "&7[&aSpieler&7]&f ";
    }

    /**
     * Reads a public "ping" field from the object returned by getHandle(). Any failure yields -1,
     * which the tick loop treats as "no ping text".
     */
    private int getPlayerPing(Player player) {
        try {
            // Versuche über NMS-Handle
            Method getHandle = player.getClass().getMethod("getHandle");
            Object handle = getHandle.invoke(player);
            // Feld "ping" im EntityPlayer
            java.lang.reflect.Field pingField = handle.getClass().getField("ping");
            return pingField.getInt(handle);
        } catch (Exception ignored) {
            return -1;
        }
    }

    // Chat-Formatierung mit Präfixen (inkl. Unterstützung für Nicknames)
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(AsyncPlayerChatEvent e) {
        try {
            // Without the tablist no animation task reloads the nicknames, so chat reads them.
            if (!enabled) reloadNicknameConfig();
            Player p = e.getPlayer();
            String nickname = getNickname(p);
            // Same nickname fallback as the tab list, so chat and tab list show the same name.
            String displayName = (nickname != null && !nickname.trim().isEmpty()) ? nickname : p.getName();
            String prefix = getPlayerPrefix(p);

            // Chat-Format: [Prefix] Name: Nachricht
            // Format-String mit String.format, daher '%' in Prefix/Name maskieren
            String format = color(prefix + displayName + "&7: &f").replace("%", "%%") + "%2$s";
            e.setFormat(format);
        } catch (Exception ex) {
            // Fallback: Standard-Format lassen
        }
    }

    /**
     * Null becomes "". An & before a color code becomes §; a literal ampersand such as "A & B"
     * stays.
     */
    private String color(String s) {
        if (s == null) return "";
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
