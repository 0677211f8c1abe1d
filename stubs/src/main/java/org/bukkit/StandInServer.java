// Stand-in for the Minecraft server: one in-memory server with the flat world "world", players, plugins, commands and a
// tick. Its main method is the example: it loads the plugin jars in ./plugins, ticks 20 times a second and reads typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.StandInScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

import net.milkbowl.vault.Vault;

public class StandInServer implements Server {
    private static boolean echo;

    private final Logger logger = Logger.getAnonymousLogger();
    private final File pluginsFolder;
    private final List<World> worlds = new ArrayList<>();
    private final Map<UUID, Player> known = new LinkedHashMap<>();
    private final LinkedHashSet<Player> online = new LinkedHashSet<>();
    private final PluginManager pluginManager;
    private final StandInScheduler scheduler = new StandInScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<NamespacedKey, ShapedRecipe> recipes = new LinkedHashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();

    /** A server in the folder: the world "world" is kept in it, the plugins' data in its plugins folder. */
    public StandInServer(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        pluginsFolder.mkdirs();
        this.pluginManager = new PluginManager(this, pluginsFolder);
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        if (!bStats.exists()) {
            // The stand-in has no network: bStats is told not to send.
            YamlConfiguration config = new YamlConfiguration();
            config.set("enabled", false);
            try {
                config.save(bStats);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        logger.setUseParentHandlers(false);
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(System.out);
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                StringWriter trace = new StringWriter();
                if (r.getThrown() != null) r.getThrown().printStackTrace(new PrintWriter(trace));
                return "[" + new SimpleDateFormat("HH:mm:ss").format(new Date(r.getMillis())) + " " + r.getLevel() + "]: " + formatMessage(r) + "\n" + trace;
            }
        });
        logger.addHandler(handler);
        worlds.add(new World("world", new File(folder, "world")));
        Bukkit.setServer(this);
    }

    /** Prints what a player receives, while the example runs. */
    public static void heard(String player, String message) {
        if (echo) System.out.println("[" + player + "] " + message);
    }

    /** Adds a plugin named "Vault", as a server with Vault installed has. */
    public void installVault() {
        Vault vault = new Vault();
        pluginManager.addPlugin(vault, new PluginDescriptionFile(Map.of("name", "Vault", "main", Vault.class.getName(), "version", "1.7")), new File(pluginsFolder, "Vault"), getClass().getClassLoader());
        pluginManager.enablePlugin(vault);
    }

    /** Loads every plugin jar in the plugins folder and enables the plugins, as the server does at start. */
    public void loadPlugins() {
        File[] jars = pluginsFolder.listFiles((d, n) -> n.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    pluginManager.loadPlugin(jar);
                } catch (IOException | ReflectiveOperationException e) {
                    logger.log(java.util.logging.Level.SEVERE, "Could not load " + jar, e);
                }
            }
        }
        for (Plugin plugin : pluginManager.getPlugins()) pluginManager.enablePlugin(plugin);
    }

    public void disablePlugins() {
        List<Plugin> plugins = new ArrayList<>(Arrays.asList(pluginManager.getPlugins()));
        java.util.Collections.reverse(plugins);
        for (Plugin plugin : plugins) pluginManager.disablePlugin(plugin);
    }

    /** Runs the tasks due on the next tick. */
    public void tick() {
        scheduler.tick();
    }

    /** The player joins: a first join creates them at the world spawn; the join event fires. */
    public Player join(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        player = known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        if (player == null) {
            player = new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
            known.put(player.getUniqueId(), player);
            player.teleport(getWorlds().get(0).getSpawnLocation());
        } else {
            player.teleport(player.getLocation());
        }
        player.setOnline(true);
        online.add(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        player.setPlayedBefore(true);
        return player;
    }

    /** The player leaves: the quit event fires, and the player is no longer in the world. */
    public void quit(Player player) {
        if (!online.contains(player)) return;
        player.closeInventory();
        player.leaveVehicle();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.setOnline(false);
        player.getWorld().removeEntity(player);
    }

    /** The player says a line in chat; each recipient receives it in the event's format. */
    public void chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, player, message, new LinkedHashSet<>(online));
        pluginManager.callEvent(event);
        if (event.isCancelled()) return;
        String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
        logger.info(line);
        for (Player r : event.getRecipients()) r.sendMessage(line);
    }

    /** The player types a command line (without the slash), which runs unless a listener cancels it. */
    public boolean command(Player player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
        pluginManager.callEvent(event);
        return !event.isCancelled() && dispatchCommand(player, event.getMessage().substring(1));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "' in plugin " + command.getPlugin().getName(), e);
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "1.21.1-StandIn"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public Logger getLogger() { return logger; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online); }
    @Override public List<World> getWorlds() { return new ArrayList<>(worlds); }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public StandInScheduler getScheduler() { return scheduler; }
    @Override public ServicesManager getServicesManager() { return servicesManager; }
    @Override public ScoreboardManager getScoreboardManager() { return scoreboardManager; }
    @Override public GameMode getDefaultGameMode() { return GameMode.SURVIVAL; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) return exact;
        String lower = name.toLowerCase(Locale.ROOT);
        return online.stream().filter(p -> p.getName().toLowerCase(Locale.ROOT).startsWith(lower)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        Player p = known.get(id);
        return p != null && p.isOnline() ? p : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known.values().stream().filter(k -> k.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
        return p != null ? p : new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known.get(id);
        return p != null ? p : new Player(null, id);
    }

    @Override
    public Entity getEntity(UUID id) {
        for (World w : worlds) for (Entity e : w.getEntities()) if (e.getUniqueId().equals(id)) return e;
        return null;
    }

    @Override
    public boolean addRecipe(ShapedRecipe recipe) {
        if (recipes.containsKey(recipe.getKey())) throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        recipes.put(recipe.getKey(), recipe);
        return true;
    }

    /** The stand-in server's own: the recipe added under the key, or null. */
    public ShapedRecipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    @Override
    public int broadcastMessage(String message) {
        logger.info(message);
        for (Player p : online) p.sendMessage(message);
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        BossBar bar = new BossBar(title, color, style, flags);
        bossBars.add(bar);
        return bar;
    }

    /** The stand-in server's own: the boss bars that show to the player now. */
    public List<BossBar> getBossBars(Player player) {
        return bossBars.stream().filter(b -> b.isVisible() && b.getPlayers().contains(player)).toList();
    }

    /**
     * The example: starts the server in the working folder with Vault counted as installed, loads ./plugins, ticks 20
     * times a second and reads lines: "<player> /<command> <args>", "<player> <text>", "/<command>", "quit <player>",
     * "op <player>". At the end of input it disables the plugins.
     */
    public static void main(String[] args) throws Exception {
        echo = true;
        StandInServer server = new StandInServer(new File("."));
        server.installVault();
        server.loadPlugins();
        server.logger.info("Done! Type lines like: Alex /spawn, Alex hello, /sp info, op Alex, quit Alex");
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("\u0000");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.equals("\u0000")) {
                    server.disablePlugins();
                    server.logger.info("Stopping the server");
                    System.exit(0);
                }
                server.handle(line.trim());
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    private void handle(String line) {
        if (line.isEmpty()) return;
        if (line.startsWith("/")) {
            dispatchCommand(console, line.substring(1));
            return;
        }
        String[] parts = line.split(" ", 2);
        if (parts.length == 2 && parts[0].equals("quit")) {
            Player target = getPlayerExact(parts[1].trim());
            if (target != null) quit(target);
            return;
        }
        if (parts.length == 2 && parts[0].equals("op")) {
            join(parts[1].trim()).setOp(true);
            return;
        }
        Player player = join(parts[0]);
        if (parts.length < 2) return;
        if (parts[1].startsWith("/")) command(player, parts[1].substring(1));
        else chat(player, parts[1]);
    }
}
