/*
 * Boots and runs the plugin: onEnable stamps the current plugin version into the YAML files,
 * merges missing default keys from the jar into config, lang and help files, and loads a set of
 * per-feature YAML data files. It then wires up economy, permissions, commands and event
 * listeners, and schedules delayed world rule changes. The class also keeps shared in-memory state
 * that commands and listeners reach through its getters, such as claims with per-player claim
 * counts, claim corner selections and vanish flags, and it offers routing of "/sp" subcommands and
 * debug, console and error logging. reloadPlugin re-reads the data files, unregisters every
 * listener of this plugin and registers fresh or reused instances. onDisable closes the debug
 * writers, cancels the auto-clear task and saves the stats, leash, mob-cap, mob-adapt and newbie
 * data.
 */
package de.velvator.survivalplus;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;

import de.velvator.survivalplus.Manager.BlockManager;
import de.velvator.survivalplus.Manager.CommandBlocker;
import de.velvator.survivalplus.Manager.LootChestManager;
import de.velvator.survivalplus.Manager.ShopManager;
import de.velvator.survivalplus.Manager.StatsManager;
import de.velvator.survivalplus.Manager.TablistManager;
import de.velvator.survivalplus.Manager.WarpManager;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;
import de.velvator.survivalplus.commands.AdminToolsCommand;
import de.velvator.survivalplus.commands.AnvilCommand;
import de.velvator.survivalplus.commands.BackCommand;
import de.velvator.survivalplus.commands.BlockCommand;
import de.velvator.survivalplus.commands.BlockListCommand;
import de.velvator.survivalplus.commands.ClaimCommand;
import de.velvator.survivalplus.commands.ClearChatCommand;
import de.velvator.survivalplus.commands.ClearDebugArmorStandsCommand;
import de.velvator.survivalplus.commands.ClearItemsCommand;
import de.velvator.survivalplus.commands.ClearReportCommand;
import de.velvator.survivalplus.commands.CloseDoorsCommand;
import de.velvator.survivalplus.commands.DayCommand;
import de.velvator.survivalplus.commands.DelWarpCommand;
import de.velvator.survivalplus.commands.EnderchestCommand;
import de.velvator.survivalplus.commands.FriendCommand;
import de.velvator.survivalplus.commands.GamemodeCommand;
import de.velvator.survivalplus.commands.HeadCommand;
import de.velvator.survivalplus.commands.HealCommand;
import de.velvator.survivalplus.commands.HomeCommand;
import de.velvator.survivalplus.commands.InventoryCommand;
import de.velvator.survivalplus.commands.ItemRenameCommand;
import de.velvator.survivalplus.commands.JobCommand;
import de.velvator.survivalplus.commands.KitCommand;
import de.velvator.survivalplus.commands.MoneyCommand;
import de.velvator.survivalplus.commands.NickCommand;
import de.velvator.survivalplus.commands.NightCommand;
import de.velvator.survivalplus.commands.PluginCommand;
import de.velvator.survivalplus.commands.ReportCommand;
import de.velvator.survivalplus.commands.RideCommand;
import de.velvator.survivalplus.commands.SetSpawnCommand;
import de.velvator.survivalplus.commands.SetWarpCommand;
import de.velvator.survivalplus.commands.SetWorldSpawnCommand;
import de.velvator.survivalplus.commands.ShopCommand;
import de.velvator.survivalplus.commands.ShowArmorStandsCommand;
import de.velvator.survivalplus.commands.ShowReportCommand;
import de.velvator.survivalplus.commands.SitCommand;
import de.velvator.survivalplus.commands.SpawnCommand;
import de.velvator.survivalplus.commands.StartFunChallengeCommand;
import de.velvator.survivalplus.commands.StatsCommand;
import de.velvator.survivalplus.commands.SurvivalPlusTabCompleter;
import de.velvator.survivalplus.commands.TeleportCommands;
import de.velvator.survivalplus.commands.TradeAcceptCommand;
import de.velvator.survivalplus.commands.TradeCommand;
import de.velvator.survivalplus.commands.TrashCommand;
import de.velvator.survivalplus.commands.UnblockCommand;
import de.velvator.survivalplus.commands.WarpsCommand;
import de.velvator.survivalplus.commands.WorkbenchCommand;
import de.velvator.survivalplus.economy.BalanceManager;
import de.velvator.survivalplus.economy.SurvivalPlusEconomy;
import de.velvator.survivalplus.fun.FunChallengeManager;
import de.velvator.survivalplus.jobs.JobListener;
import de.velvator.survivalplus.jobs.JobManager;
import de.velvator.survivalplus.listeners.AFKListener;
import de.velvator.survivalplus.listeners.AdaptiveMobListener;
import de.velvator.survivalplus.listeners.ArmorStandDestroyListener;
import de.velvator.survivalplus.listeners.BackpackListener;
import de.velvator.survivalplus.listeners.BlockDetectionListener;
import de.velvator.survivalplus.listeners.ChallengeCollectListener;
import de.velvator.survivalplus.listeners.ChallengeSmeltListener;
import de.velvator.survivalplus.listeners.ChatBlockListener;
import de.velvator.survivalplus.listeners.ClaimListener;
import de.velvator.survivalplus.listeners.DebugArmorStandListener;
import de.velvator.survivalplus.listeners.FirstJoinListener;
import de.velvator.survivalplus.listeners.GraveListener;
import de.velvator.survivalplus.listeners.HeadDropListener;
import de.velvator.survivalplus.listeners.InventoryClickListener;
import de.velvator.survivalplus.listeners.LoginListener;
import de.velvator.survivalplus.listeners.MobCapListener;
import de.velvator.survivalplus.listeners.MobLeashLimitListener;
import de.velvator.survivalplus.listeners.NewbieProtectionListener;
import de.velvator.survivalplus.listeners.NickLoadListener;
import de.velvator.survivalplus.listeners.OreAlarmListener;
import de.velvator.survivalplus.listeners.PlayerJoinListener;
import de.velvator.survivalplus.listeners.RepairSignListener;
import de.velvator.survivalplus.listeners.SignColorListener;
import de.velvator.survivalplus.listeners.SignShopListener;
import de.velvator.survivalplus.listeners.SitListener;
import de.velvator.survivalplus.listeners.SleepListener;
import de.velvator.survivalplus.listeners.SpawnProtectionListener;
import de.velvator.survivalplus.listeners.StatsListener;
import de.velvator.survivalplus.listeners.ToolUpgradeListener;
import de.velvator.survivalplus.listeners.VanishListener;
import de.velvator.survivalplus.listeners.WarpInventoryListener;
import de.velvator.survivalplus.recipe.BackpackRecipe;
import de.velvator.survivalplus.report.ReportManager;
import de.velvator.survivalplus.tasks.AutoClearTask;
import de.velvator.survivalplus.trade.TradeManager;
import de.velvator.survivalplus.util.BannerManager;
import de.velvator.survivalplus.util.Claim;
import de.velvator.survivalplus.util.LockSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Most fields below stay null until onEnable fills them, so getters called before enabling return
 * null.
 */
public class SurvivalPlus extends JavaPlugin {
    private File langFile;
    private FileConfiguration langConfig;
    private File homesFile;
    private FileConfiguration homesConfig;
    private File gravesFile;
    private FileConfiguration gravesConfig;
    private File helpFile;
    private FileConfiguration helpConfig;
    private File backpackFile;
    private FileConfiguration backpackConfig;
    private File friendsFile;
    private FileConfiguration friendsConfig;
    private File leashesFile;
    private FileConfiguration leashesConfig;
    private File mobCapFile;
    private FileConfiguration mobCapConfig;
    private File mobAdaptFile;
    private FileConfiguration mobAdaptConfig;
    private AdaptiveMobListener adaptiveMobListener;
    private FileConfiguration tablistConfig;
    private File tablistFile;
    private File nicknamesFile;
    private FileConfiguration nicknamesConfig;
    private SpawnProtectionListener spawnProtectionListener;
    /**
     * -1 means no repeating task is scheduled; startAutoClearTask and onDisable check for this
     * sentinel before cancelling.
     */
    private int autoClearTaskId = -1;
    private StatsManager statsManager;
    private NewbieProtectionListener newbieListener;
    private MobLeashLimitListener mobLeashLimitListener;
    private MobCapListener mobCapListener;
    private SleepListener sleepListener;
    private OreAlarmListener oreAlarmListener;
    private AFKListener afkListener;
    private GraveListener graveListener;
    private SitListener sitListener;
    private PlayerJoinListener playerJoinListener;
    private FunChallengeManager challengeManager;
    /**
     * Built once in onEnable and handed to every ChallengeCollectListener, including the ones
     * reloadPlugin creates, so items tagged before a reload are still recognised by the new
     * listener.
     */
    private NamespacedKey droppedKey;
    private Map<UUID, Integer> progressMap = new HashMap<>();
    private WarpManager warpManager;
    private FunChallengeManager funChallengeManager;
    private File blockedCommandsFile;
    private FileConfiguration blockedCommandsConfig;
    private LockSystem lockSystem;
    private PluginCommand pluginCommand;
    /**
     * Maps a claim key to its Claim. Keys made by addClaim look like "world:10:20:30:40", while
     * keys read by loadClaims are whatever top-level keys claims.yml holds.
     */
    private Map<String, Claim> claims = new HashMap<>();
    private File claimsFile;
    private FileConfiguration claimsConfig;
    /**
     * Number of claims per player UUID, rebuilt from claim owners in loadClaims and changed by +1
     * or -1 through Map.merge on every add or remove.
     */
    private Map<UUID, Integer> playerClaimCounts = new HashMap<>();
    /**
     * Corner selections per player, held in memory only; they are not written to any file and are
     * lost on restart.
     */
    private Map<UUID, Location> point1Selections = new HashMap<>();
    private Map<UUID, Location> point2Selections = new HashMap<>();
    private BannerManager bannerManager;
    private File debugFile;
    /**
     * Non-null only when debug-logging was true at enable time; the log helpers check for null, so
     * turning the option on later without a restart only affects the logger output.
     */
    private PrintWriter debugWriter;
    private File consoleFile;
    private PrintWriter consoleWriter;
    private Map<UUID, Boolean> vanishedPlayers = new HashMap<>(); // UUID -> true wenn vanish aktiv
    /**
     * Stays null when Vault is not installed, so getEconomy callers have to handle null.
     */
    private Economy economy = null;
    private final String VANISH_META_KEY = "vanished";
    private ShopManager shopManager;
    private JobManager jobManager;
    private BalanceManager balanceManager;
    private CommandBlocker commandBlocker;
    private TablistManager tablistManager;
    private LootChestManager lootChestManager;
    private BlockManager blockManager;

    /**
     * Loads tablist.yml from the data folder and first copies it out of the jar if it is missing;
     * no jar defaults are attached here, unlike the load near the end of onEnable.
     */
    public void reloadTablistConfig() {
        if (this.tablistFile == null) {
            this.tablistFile = new File(this.getDataFolder(), "tablist.yml");
        }

        if (!this.tablistFile.exists()) {
            this.saveResource("tablist.yml", false);
        }

        this.tablistConfig = YamlConfiguration.loadConfiguration(this.tablistFile);
    }

    /**
     * Loads lazily on the first call, so callers get a config even if nothing loaded it before.
     */
    public FileConfiguration getTablistConfig() {
        if (this.tablistConfig == null) {
            this.reloadTablistConfig();
        }

        return this.tablistConfig;
    }

    /**
     * Loads blockedcommands.yml and copies the jar resource when the file is missing; if the jar
     * has no such resource, an empty config with a "blocked-commands" section is built and written
     * instead.
     */
    public void reloadBlockedCommandsConfig() {
        if (this.blockedCommandsFile == null) {
            this.blockedCommandsFile = new File(this.getDataFolder(), "blockedcommands.yml");
        }

        if (!this.blockedCommandsFile.exists()) {
            try {
                this.saveResource("blockedcommands.yml", false);
            } catch (IllegalArgumentException e) {
                this.getLogger().warning("Die Ressource 'blockedcommands.yml' wurde nicht gefunden. Erstelle eine leere Konfiguration.");
                this.blockedCommandsConfig = new YamlConfiguration();
                this.blockedCommandsConfig.createSection("blocked-commands");

                try {
                    this.blockedCommandsConfig.save(this.blockedCommandsFile);
                } catch (IOException ex) {
                    this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der blockedcommands.yml", ex);
                }

                // Returning here keeps the freshly built in-memory config instead of reloading the
                // file that was just written.
                return;
            }
        }

        this.blockedCommandsConfig = YamlConfiguration.loadConfiguration(this.blockedCommandsFile);
    }

    /**
     * Loads lazily on the first call; onEnable also loads it eagerly before commands are
     * registered.
     */
    public FileConfiguration getBlockedCommandsConfig() {
        if (this.blockedCommandsConfig == null) {
            this.reloadBlockedCommandsConfig();
        }

        return this.blockedCommandsConfig;
    }

    /**
     * Writes the current in-memory object to blockedcommands.yml; a failed write is only logged,
     * so the in-memory state and the file can then differ.
     */
    public void saveBlockedCommandsConfig() {
        try {
            this.blockedCommandsConfig.save(this.blockedCommandsFile);
        } catch (IOException e) {
            this.getLogger().severe("Konnte blockedcommands.yml nicht speichern: " + e.getMessage());
        }

    }

    /**
     * The order matters: version stamping and default merging run before anything reads config or
     * lang keys, data files and claims are loaded before the commands that use them, and the
     * routed "/sp" executor is installed after the earlier setExecutor calls for "sp" so that it
     * is the one left in place.
     */
    public void onEnable() {
        this.saveDefaultConfig();
        String pluginVersion = this.getDescription().getVersion();
        // saveDefaultConfig on the line above guarantees config.yml exists, so ensureConfigVersion
        // gets past its early return on a fresh install.
        this.ensureConfigVersion(this.getConfig(), new File(this.getDataFolder(), "config.yml"), pluginVersion);
        // On a first start lang.yml, help.yml and tablist.yml may not exist yet;
        // ensureVersionAtTop then returns without doing anything and the files are created later.
        this.ensureVersionAtTop(new File(this.getDataFolder(), "lang.yml"), pluginVersion);
        this.ensureVersionAtTop(new File(this.getDataFolder(), "help.yml"), pluginVersion);
        this.ensureVersionAtTop(new File(this.getDataFolder(), "tablist.yml"), pluginVersion);
        // The Debug folder and both log files are created only when this option is on; otherwise
        // debugWriter and consoleWriter stay null.
        if (this.getConfig().getBoolean("debug-logging", false)) {
            try {
                File debugFolder = new File(this.getDataFolder(), "Debug");
                if (!debugFolder.exists()) {
                    debugFolder.mkdirs();
                }

                this.debugFile = new File(debugFolder, "debug.log");
                if (!this.debugFile.exists()) {
                    this.debugFile.createNewFile();
                }

                // FileWriter in append mode keeps earlier runs' lines, and the autoflush flag
                // makes each println reach the file right away.
                this.debugWriter = new PrintWriter(new FileWriter(this.debugFile, true), true);
                this.consoleFile = new File(debugFolder, "console.log");
                if (!this.consoleFile.exists()) {
                    this.consoleFile.createNewFile();
                }

                this.consoleWriter = new PrintWriter(new FileWriter(this.consoleFile, true), true);
                this.logConsole("Debug-Logging ist aktiviert. Alle Plugin-Logs werden in Debug/console.log gespeichert.");
            } catch (IOException e) {
                this.getLogger().warning("Konnte Debug-Dateien nicht erstellen: " + e.getMessage());
            }
        }

        // The numeric id is passed unchanged to the bStats Metrics constructor.
        int pluginId = 26886;
        Metrics metrics = new Metrics(this, pluginId);
        // These suppliers are not run now; bStats calls them whenever it collects chart data, so
        // they report current values such as the online player count at that moment.
        metrics.addCustomChart(new SimplePie("default_gamemode", () -> {
            return Bukkit.getDefaultGameMode().toString();
        }));
        metrics.addCustomChart(new SingleLineChart("online_players", () -> {
            return Bukkit.getOnlinePlayers().size();
        }));
        metrics.addCustomChart(new SimplePie("plugin_language", () -> {
            return this.getConfig().getString("language", "default");
        }));
        this.bannerManager = new BannerManager(this);
        this.bannerManager.displayConsoleBanner();
        // Fills langConfig and helpConfig, so it has to run before getMessage, FriendCommand,
        // BackpackRecipe and the listeners that receive langConfig.
        this.updateConfigFiles();
        this.createHomesFile();
        this.createGravesFile();
        this.createBackpackFile();
        this.createFriendsFile();
        this.createLeashesFile();
        this.createMobCapFile();
        this.createMobAdaptFile();
        this.createNicknamesFile();
        // Loaded before CommandBlocker is constructed, so the blocked-commands config is already
        // in place when the command blocker is created.
        this.reloadBlockedCommandsConfig();
        // Lade gespeicherte Claims
        this.loadClaims();
        // Created before the Vault check because SurvivalPlusEconomy, the fallback provider, is
        // built on top of this BalanceManager.
        this.balanceManager = new BalanceManager(this);
        // Vault-Economy-Integration
        if (Bukkit.getPluginManager().getPlugin("Vault") != null) {
            // getRegistration returns null when no plugin has registered an Economy service, which
            // leads into the branch that registers this plugin's own economy.
            RegisteredServiceProvider<Economy> rsp = this.getServer().getServicesManager().getRegistration(Economy.class);
            if (rsp != null) {
                this.economy = rsp.getProvider();
                this.getLogger().info("Externes Economy-Plugin verbunden: " + this.economy.getName());
            } else {
                // Kein externes Economy-Plugin vorhanden: Eigene Economy als Vault registrieren
                SurvivalPlusEconomy ownEconomy = new SurvivalPlusEconomy(this, this.balanceManager);
                // Registering with Vault's ServicesManager lets other plugins that look up Economy
                // get this implementation too.
                this.getServer().getServicesManager().register(Economy.class, ownEconomy, this, ServicePriority.Normal);
                this.economy = ownEconomy;
                this.getLogger().info("SurvivalPlusEconomy als Vault-Provider registriert.");
            }
        } else {
            // economy stays null in this branch, and no own provider is registered.
            this.getLogger().warning("Vault nicht gefunden! Economy-Funktionen werden deaktiviert.");
        }
        PluginManager pluginManager = this.getServer().getPluginManager();

        try {
            // Defaults to OP, so operators hold this permission unless a permissions plugin says
            // otherwise; removeForbiddenBlocksFromInventories and notifyAdmins both rely on it.
            Permission notifyPerm = new Permission("survivalplus.notify", PermissionDefault.OP);
            // Bukkit's addPermission throws on a name that is already registered, so the existence
            // check avoids that when the permission is already known.
            if (pluginManager.getPermission("survivalplus.notify") == null) {
                pluginManager.addPermission(notifyPerm);
                this.getLogger().info("Permission survivalplus.notify erfolgreich registriert.");
            }
        } catch (Exception e) {
            this.getLogger().warning("Fehler beim Registrieren der Permission survivalplus.notify: " + e.getMessage());
        }

        try {
            // Both claim permissions default to TRUE, so every player has them unless they are
            // taken away explicitly.
            Permission claimPerm = new Permission("survivalplus.claim.use", PermissionDefault.TRUE);
            Permission trustPerm = new Permission("survivalplus.claim.trust", PermissionDefault.TRUE);
            if (pluginManager.getPermission("survivalplus.claim.use") == null) {
                pluginManager.addPermission(claimPerm);
                this.getLogger().info("Permission survivalplus.claim.use erfolgreich registriert.");
            }

            if (pluginManager.getPermission("survivalplus.claim.trust") == null) {
                pluginManager.addPermission(trustPerm);
                this.getLogger().info("Permission survivalplus.claim.trust erfolgreich registriert.");
            }
        } catch (Exception e) {
            this.getLogger().warning("Fehler beim Registrieren der Claim-Permissions: " + e.getMessage());
        }

        this.droppedKey = new NamespacedKey(this, "droppedItem");
        this.funChallengeManager = new FunChallengeManager();
        // Challenge definitions are read from the main config, which updateConfigFiles has already
        // merged and reloaded.
        this.funChallengeManager.load(this.getConfig());
        pluginManager.registerEvents(new ChallengeCollectListener(this.funChallengeManager, this.droppedKey), this);
        pluginManager.registerEvents(new ChallengeSmeltListener(this.funChallengeManager), this);
        // One FriendCommand instance is both the "/friend" executor and the object
        // PlayerJoinListener works with, so both share its state.
        FriendCommand friendCommand = new FriendCommand(this, this.friendsConfig, this.langConfig, this.getLogger());
        this.getCommand("day").setExecutor(new DayCommand(this));
        this.getCommand("night").setExecutor(new NightCommand(this));
        this.commandBlocker = new CommandBlocker(this);
        this.pluginCommand = new PluginCommand(this);
        // setExecutor replaces any earlier executor, and "sp" is set four times in this method;
        // the anonymous router installed further down is the one that finally handles "/sp", and
        // it calls this instance through the pluginCommand field.
        this.getCommand("sp").setExecutor(this.pluginCommand);
        TradeManager tradeManager = new TradeManager(this);
        ReportManager reportManager = new ReportManager(this);
        this.getCommand("report").setExecutor(new ReportCommand(this, reportManager));
        this.getCommand("showreport").setExecutor(new ShowReportCommand(this, reportManager));
        this.getCommand("clearreport").setExecutor(new ClearReportCommand(this, reportManager));
        this.getCommand("trade").setExecutor(new TradeCommand(this, tradeManager));
        this.getCommand("tradeaccept").setExecutor(new TradeAcceptCommand(this, tradeManager));
        this.statsManager = new StatsManager(this);
        this.warpManager = new WarpManager(this);
        this.tablistManager = new TablistManager(this);
        this.sitListener = new SitListener(this);
        this.afkListener = new AFKListener(this);
        this.graveListener = new GraveListener(this);
        this.playerJoinListener = new PlayerJoinListener(friendCommand);
        this.getCommand("gm").setExecutor(new GamemodeCommand(this));
        this.getCommand("sp").setExecutor(new PluginCommand(this));
        // Each home command gets its own HomeCommand instance; whatever they share has to live in
        // homesConfig rather than in the instances.
        this.getCommand("sethome").setExecutor(new HomeCommand(this));
        this.getCommand("delhome").setExecutor(new HomeCommand(this));
        this.getCommand("homelist").setExecutor(new HomeCommand(this));
        this.getCommand("home").setExecutor(new HomeCommand(this));
        this.getCommand("inv").setExecutor(new InventoryCommand(this));
        this.getCommand("ec").setExecutor(new EnderchestCommand(this));
        this.getCommand("setspawn").setExecutor(new SetSpawnCommand(this));
        this.getCommand("setworldspawn").setExecutor(new SetWorldSpawnCommand(this));
        this.getCommand("clearchat").setExecutor(new ClearChatCommand());
        this.getCommand("clearitems").setExecutor(new ClearItemsCommand(this));
        this.getCommand("closedoors").setExecutor(new CloseDoorsCommand(this));
        this.getCommand("sit").setExecutor(new SitCommand(this, this.sitListener));
        this.getCommand("back").setExecutor(new BackCommand(this));
        this.getCommand("friend").setExecutor(friendCommand);
        this.getCommand("ir").setExecutor(new ItemRenameCommand(this));
        this.getCommand("showarmorstands").setExecutor(new ShowArmorStandsCommand(this));
        this.getCommand("cleardebugarmorstands").setExecutor(new ClearDebugArmorStandsCommand(this));
        this.getCommand("trash").setExecutor(new TrashCommand());
        this.getCommand("workbench").setExecutor(new WorkbenchCommand());
        this.getCommand("anvil").setExecutor(new AnvilCommand());
        this.getCommand("nick").setExecutor(new NickCommand(this));
        // Shop-Manager initialisieren und Command registrieren
        this.shopManager = new ShopManager(this);
        this.getCommand("shop").setExecutor(new ShopCommand(this));
        this.getCommand("money").setExecutor(new MoneyCommand(this));
        // Job-System initialisieren
        this.jobManager = new JobManager(this);
        this.getCommand("job").setExecutor(new JobCommand(this, jobManager));
        pluginManager.registerEvents(new JobListener(this, jobManager), this);
        this.getCommand("stats").setExecutor(new StatsCommand(this, this.statsManager));
        this.getCommand("spawn").setExecutor(new SpawnCommand(this));
        this.getCommand("setwarp").setExecutor(new SetWarpCommand(this, this.warpManager));
        this.getCommand("warps").setExecutor(new WarpsCommand(this, this.warpManager));
        this.getCommand("delwarp").setExecutor(new DelWarpCommand(this, this.warpManager));
        // A single TeleportCommands instance receives all five teleport command names, so any
        // pending request state inside it is shared across them.
        TeleportCommands teleportCommands = new TeleportCommands(this);
        this.getCommand("tp").setExecutor(teleportCommands);
        this.getCommand("tphere").setExecutor(teleportCommands);
        this.getCommand("tpa").setExecutor(teleportCommands);
        this.getCommand("tpaccept").setExecutor(teleportCommands);
        this.getCommand("tpdeny").setExecutor(teleportCommands);
        this.getCommand("startchallenge").setExecutor(new StartFunChallengeCommand(this, this.funChallengeManager));
        this.getCommand("kit").setExecutor(new KitCommand(this));
        this.getCommand("heal").setExecutor(new HealCommand(this));
        // This assignment is overridden by the router below as well, which forwards "/sp cb" to
        // the same commandBlocker.
        this.getCommand("sp").setExecutor(commandBlocker);
        // LootChests initialisieren und registrieren
        this.lootChestManager = new LootChestManager(this);
        // LootChestManager is both a listener and the executor for two commands; reloadPlugin
        // registers the same instance again after unregistering all listeners.
        pluginManager.registerEvents(lootChestManager, this);
        this.getCommand("lootchests").setExecutor(lootChestManager);
        this.getCommand("tploot").setExecutor(lootChestManager);
        // vanish and freeze each get their own AdminToolsCommand; reloadPlugin reads these
        // executors back and casts them to register them as listeners again.
        this.getCommand("vanish").setExecutor(new AdminToolsCommand(this));
        this.getCommand("freeze").setExecutor(new AdminToolsCommand(this));
        this.getCommand("ride").setExecutor(new RideCommand(this));
        this.getCommand("claim").setExecutor(new ClaimCommand(this));
        // BlockManager laden
        this.blockManager = new BlockManager(this);
        this.getConfig();
        // Needs langConfig, which updateConfigFiles filled earlier in this method.
        BackpackRecipe.register(this, this.langConfig);
        this.getCommand("block").setExecutor(new BlockCommand(blockManager, this.getConfig()));
        this.getCommand("unblock").setExecutor(new UnblockCommand(blockManager, this.getConfig()));
        this.getCommand("blocklist").setExecutor(new BlockListCommand(blockManager, this.getConfig()));
        this.getCommand("head").setExecutor(new HeadCommand(this));
        pluginManager.registerEvents(new HeadDropListener(this), this);
        pluginManager.registerEvents(new VanishListener(this), this);
        pluginManager.registerEvents(new ChatBlockListener(blockManager), this);
        pluginManager.registerEvents(new InventoryClickListener(this), this);
        pluginManager.registerEvents(this.sitListener, this);
        pluginManager.registerEvents(this.afkListener, this);
        pluginManager.registerEvents(this.graveListener, this);
        // The listener gets the backpack config object and file as they are now;
        // reloadBackpackConfig swaps in a new object, which is why reloadPlugin constructs a new
        // BackpackListener.
        pluginManager.registerEvents(new BackpackListener(this.backpackConfig, this.langConfig, this.getLogger(), this.backpackFile), this);
        pluginManager.registerEvents(new StatsListener(this, this.statsManager), this);
        pluginManager.registerEvents(new LoginListener(this), this);
        pluginManager.registerEvents(new DebugArmorStandListener(), this);
        pluginManager.registerEvents(new ArmorStandDestroyListener(), this);
        pluginManager.registerEvents(new FirstJoinListener(), this);
        pluginManager.registerEvents(this.playerJoinListener, this);
        pluginManager.registerEvents(new SignColorListener(this), this);
        pluginManager.registerEvents(new SignShopListener(this), this);
        pluginManager.registerEvents(new SleepListener(this), this);
        pluginManager.registerEvents(new OreAlarmListener(this), this);
        pluginManager.registerEvents(new MobLeashLimitListener(this, this.getConfig()), this);
        pluginManager.registerEvents(new MobCapListener(this, this.getConfig()), this);
        pluginManager.registerEvents(new SpawnProtectionListener(this), this);
        // Kept in a field so onDisable can call saveData on this exact instance.
        pluginManager.registerEvents(this.newbieListener = new NewbieProtectionListener(this), this);
        pluginManager.registerEvents(new WarpInventoryListener(this, this.warpManager), this);
        pluginManager.registerEvents(new BlockDetectionListener(this), this);
        pluginManager.registerEvents(new NickLoadListener(this), this);
        pluginManager.registerEvents(new ClaimListener(this), this);
        this.adaptiveMobListener = new AdaptiveMobListener(this);
        pluginManager.registerEvents(this.adaptiveMobListener, this);
        // The lock system is the listener, the "/splock" executor and the target of "/sp lock"
        // through the router below.
        this.lockSystem = new LockSystem(this);
        pluginManager.registerEvents(this.lockSystem, this);
        this.getCommand("splock").setExecutor(this.lockSystem);
        this.getCommand("sp").setExecutor(new CommandExecutor() {
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                if (!command.getName().equalsIgnoreCase("sp")) {
                    return false;
                } else if (args.length == 0) {
                    return SurvivalPlus.this.pluginCommand.onCommand(sender, command, label, args);
                } else {
                    // Lower-casing makes routing case-insensitive, so "/sp LOCK" reaches the lock
                    // system just like "/sp lock"; the full original args array is passed on,
                    // subcommand included.
                    String subCommand = args[0].toLowerCase();
                    if (subCommand.equals("cb")) {
                        return commandBlocker.onCommand(sender, command, label, args);
                    } else if (!subCommand.equals("lock") && !subCommand.equals("unlock") && !subCommand.equals("friendadd") && !subCommand.equals("friendremove")) {
                        return SurvivalPlus.this.pluginCommand.onCommand(sender, command, label, args);
                    } else {
                        // This reads the lockSystem field at call time, so /sp lock uses the same
                        // instance as /splock, also after reloadPlugin builds a new one.
                        return SurvivalPlus.this.lockSystem.onCommand(sender, command, label, args);
                    }
                }
            }
        });
        pluginManager.registerEvents(new RepairSignListener(this.getConfig(), this.getLangConfig()), this);
        pluginManager.registerEvents(new ToolUpgradeListener(this), this);
        // Runs after every executor is set; commands missing from plugin.yml are skipped inside.
        this.registerTabCompleters();
        // Uses the interval from the merged config; see startAutoClearTask for the tick
        // arithmetic.
        this.startAutoClearTask();
        // Runs on every enable, so every start or server reload spawns another armor stand at the
        // same spot.
        this.spawnArmorStandExample();
        this.getLogger().info(this.getMessage("plugin.enabled"));
        // The rule change waits 20 ticks, about one second at 20 ticks per second, then sets
        // keepInventory to false in every world loaded at that time; worlds loaded later are not
        // touched.
        if (this.getConfig().getBoolean("set-keepinventory", true)) {
            Bukkit.getScheduler().runTaskLater(this, () -> {
                if (!Bukkit.getWorlds().isEmpty()) {
                    Bukkit.getWorlds().forEach((world) -> {
                        world.setGameRule(GameRule.KEEP_INVENTORY, false);
                        this.logDebug("Gamerule keepInventory in Welt '" + world.getName() + "' wurde auf false gesetzt.");
                    });
                }
            }, 20L);
        }

        // The listener is only registered while the option is on; reloadPlugin checks the same
        // option again after unregistering everything.
        if (this.getConfig().getBoolean("force-survival", true)) {
            pluginManager.registerEvents(new ForceSurvivalListener(this), this);
            this.logDebug("Force-Survival ist aktiv. Spieler werden beim Joinen in Survival gesetzt.");
        }

        // Loads the tablist again and attaches the jar copy as defaults, so keys missing from the
        // user's file resolve to the jar's values.
        try {
            if (this.tablistFile == null) {
                this.tablistFile = new File(this.getDataFolder(), "tablist.yml");
            }

            if (!this.tablistFile.exists()) {
                this.saveResource("tablist.yml", false);
            }

            this.tablistConfig = YamlConfiguration.loadConfiguration(this.tablistFile);
            // getResource returns null when the jar has no tablist.yml; then no defaults are
            // attached and only the file's own keys are used.
            InputStream defStream = this.getResource("tablist.yml");
            if (defStream != null) {
                FileConfiguration defConfig = YamlConfiguration.loadConfiguration(new InputStreamReader(defStream));
                this.tablistConfig.setDefaults(defConfig);
            }

            this.logDebug("Animierte Tablist wurde geladen!");
        } catch (Exception e) {
            this.getLogger().log(Level.WARNING, "Fehler beim Laden der Tablist-Konfiguration", e);
        }
        // Block-Gamerules und Inventarregeln anwenden (nach dem Laden der Welten)
        Bukkit.getScheduler().runTaskLater(this, this::applyBlockRules, 20L);
    }

    /**
     * Wendet die aktuellen Einstellungen aus der config.yml für Command/Structure-Blocks an,
     * indem sie die Gamerule commandBlockOutput in allen Welten setzt und eventuell vorhandene
     * Blöcke aus dem Inventar der Spieler entfernt, wenn die Funktionen deaktiviert sind.
     */
    public void applyBlockRules() {
        // Both options default to true, so a config without a "blocks" section allows both block
        // types and nothing is removed.
        boolean cmdAllowed = this.getConfig().getBoolean("blocks.command-blocks.enabled", true);
        boolean structAllowed = this.getConfig().getBoolean("blocks.structure-blocks.enabled", true);
        // Gamerule commandBlockOutput in allen Welten setzen
        for (World world : Bukkit.getWorlds()) {
            // The typed setGameRule call is tried first; on a server API without it, the error is
            // caught and the old string-based setter gets the same value as text, for example
            // "false".
            try {
                world.setGameRule(GameRule.COMMAND_BLOCK_OUTPUT, cmdAllowed);
            } catch (NoSuchMethodError | NoClassDefFoundError err) {
                // Fallback über den alten String-basierten Setter
                world.setGameRuleValue(GameRule.COMMAND_BLOCK_OUTPUT.getName(), Boolean.toString(cmdAllowed));
            }
            this.logDebug("Gamerule commandBlockOutput in Welt '" + world.getName() + "' gesetzt auf " + cmdAllowed);
        }
        // Für Structure-Blocks werden lediglich die Blöcke aus den Inventaren entfernt
        removeForbiddenBlocksFromInventories(cmdAllowed, structAllowed);
        this.logDebug("Block-Regeln angewendet: CommandBlocks erlaubt=" + cmdAllowed + ", StructureBlocks erlaubt=" + structAllowed);
    }

    /**
     * Rewrites the file as plain text so a "version: x" line sits first, for example a file
     * starting "prefix: a" becomes "version: 2.0" followed by "prefix: a", and a file already
     * starting "version: 1.9" has just that line replaced.
     */
    private void ensureVersionAtTop(File file, String version) {
        try {
            if (!file.exists()) return;
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Füge oder aktualisiere die erste Zeile
            if (!lines.isEmpty() && lines.get(0).startsWith("version:")) {
                lines.set(0, "version: " + version);
            } else {
                lines.add(0, "version: " + version);
            }
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            getLogger().warning("Konnte Version in " + file.getName() + " nicht setzen: " + e.getMessage());
        }
    }

    /**
     * Sets the version in two steps: through the YAML API so the in-memory config has the new
     * value, then as text so the line ends up first in the file.
     */
    private void ensureConfigVersion(FileConfiguration config, File file, String version) {
        try {
            if (!file.exists()) return; // wird von saveDefaultConfig erstellt
            // 1) YAML-Feld aktualisieren
            String current = config.getString("version", "");
            if (!version.equals(current)) {
                config.set("version", version);
                try { config.save(file); } catch (IOException ex) { getLogger().warning("Konnte config.yml nicht speichern: " + ex.getMessage()); }
            }
            // 2) „Pin“ an die oberste Zeile
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            // Finds the first line whose trimmed text starts with "version:"; because of the trim,
            // an indented nested key of that name would match as well.
            int foundIndex = -1;
            for (int i = 0; i < lines.size(); i++) {
                String line = lines.get(i);
                if (line.trim().startsWith("version:")) { foundIndex = i; break; }
            }
            if (foundIndex == 0) {
                lines.set(0, "version: " + version);
            } else {
                if (foundIndex > 0) lines.remove(foundIndex);
                lines.add(0, "version: " + version);
            }
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
            this.logDebug("config.yml: Version oben gesetzt auf " + version);
        } catch (IOException e) {
            getLogger().warning("Konnte Version in config.yml nicht setzen: " + e.getMessage());
        }
    }

    /**
     * Players holding survivalplus.notify, operators by default, are skipped and keep their
     * blocks.
     */
    private void removeForbiddenBlocksFromInventories(boolean cmdAllowed, boolean structAllowed) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("survivalplus.notify")) continue;
            Inventory inv = p.getInventory();
            boolean removedCommandBlock = false;
            boolean removedStructureBlock = false;
            // Command Blocks entfernen wenn deaktiviert
            if (!cmdAllowed) {
                if (inv.contains(Material.COMMAND_BLOCK)) {
                    // Inventory.remove(Material) removes every stack of that material in the
                    // inventory, not just one item.
                    inv.remove(Material.COMMAND_BLOCK);
                    removedCommandBlock = true;
                    p.sendMessage(ChatColor.RED + "[SurvivalPlus] Command-Blöcke wurden aus deinem Inventar entfernt, da sie deaktiviert sind.");
                }
            }
            // Structure Blocks entfernen wenn deaktiviert
            if (!structAllowed) {
                if (inv.contains(Material.STRUCTURE_BLOCK)) {
                    inv.remove(Material.STRUCTURE_BLOCK);
                    removedStructureBlock = true;
                    p.sendMessage(ChatColor.RED + "[SurvivalPlus] Structure-Blöcke wurden aus deinem Inventar entfernt, da sie deaktiviert sind.");
                }
            }
            // Admins are told only when something was actually removed and the notify option, true
            // by default, is on.
            if ((removedCommandBlock || removedStructureBlock) && this.getConfig().getBoolean("blocks.notify-admins-on-possession", true)) {
                notifyAdmins(p.getName(), removedCommandBlock, removedStructureBlock);
            }
        }
    }

    /**
     * Each online holder of survivalplus.notify gets one line per removed block type; the affected
     * player never holds that permission here, because removal skips such players.
     */
    private void notifyAdmins(String playerName, boolean hadCommandBlock, boolean hadStructureBlock) {
        ChatColor gray = ChatColor.GRAY;
        ChatColor green = ChatColor.GREEN;
        // The tag is built as "[SurvivalPlus] " in gray brackets with green text and prefixes
        // every admin message.
        String baseTag = gray + "[" + green + "SurvivalPlus" + gray + "] ";
        for (Player admin : Bukkit.getOnlinePlayers()) {
            if (!admin.hasPermission("survivalplus.notify")) continue;
            if (hadCommandBlock) {
                admin.sendMessage(baseTag + ChatColor.RED + "Spieler " + ChatColor.YELLOW + playerName + ChatColor.RED + " hatte einen Command-Block im Inventar, der entfernt wurde.");
            }
            if (hadStructureBlock) {
                admin.sendMessage(baseTag + ChatColor.RED + "Spieler " + ChatColor.YELLOW + playerName + ChatColor.RED + " hatte einen Structure-Block im Inventar, der entfernt wurde.");
            }
        }
    }

    /**
     * Creates an empty claims.yml if needed and loads it; on a creation failure loadConfiguration
     * still returns an empty config, so loadClaims just finds no keys.
     */
    private void createClaimsFile() {
        this.claimsFile = new File(this.getDataFolder(), "claims.yml");
        if (!this.claimsFile.exists()) {
            try {
                this.claimsFile.createNewFile();
            } catch (IOException e) {
                this.getLogger().log(Level.SEVERE, "Fehler beim Erstellen der claims.yml", e);
            }
        }

        this.claimsConfig = YamlConfiguration.loadConfiguration(this.claimsFile);
    }

    /**
     * Each top-level key in claims.yml is read as one claim with owner, world, the two x/z corners
     * and a trusted UUID list.
     */
    private void loadClaims() {
        createClaimsFile();
        for (String key : claimsConfig.getKeys(false)) {
            try {
                // UUID.fromString fails on a missing or malformed owner, and the catch below skips
                // the whole entry with a warning, so bad entries neither enter claims nor raise a
                // count.
                UUID owner = UUID.fromString(claimsConfig.getString(key + ".owner"));
                String worldName = claimsConfig.getString(key + ".world");
                int x1 = claimsConfig.getInt(key + ".x1");
                int z1 = claimsConfig.getInt(key + ".z1");
                int x2 = claimsConfig.getInt(key + ".x2");
                int z2 = claimsConfig.getInt(key + ".z2");
                Claim claim = new Claim(owner, worldName, x1, z1, x2, z2);
                List<String> trustedList = claimsConfig.getStringList(key + ".trusted");
                for (String trustedStr : trustedList) {
                    claim.addTrusted(UUID.fromString(trustedStr));
                }
                // The count merge follows the put, so only claims that loaded completely count;
                // for example two valid claims of one owner give a count of 2.
                claims.put(key, claim);
                // Update player claim counts
                playerClaimCounts.merge(owner, 1, Integer::sum);
            } catch (Exception e) {
                getLogger().warning("Invalid claim data for key: " + key);
            }
        }
    }

    /**
     * Writes every claim in the map into claimsConfig and then saves the whole file; sections of
     * removed claims disappear only because the remove methods set their key to null first.
     */
    public void saveClaims() {
        for (Map.Entry<String, Claim> entry : claims.entrySet()) {
            String key = entry.getKey();
            Claim claim = entry.getValue();
            claimsConfig.set(key + ".owner", claim.getOwner().toString());
            claimsConfig.set(key + ".x1", claim.getX1());
            claimsConfig.set(key + ".z1", claim.getZ1());
            claimsConfig.set(key + ".x2", claim.getX2());
            claimsConfig.set(key + ".z2", claim.getZ2());
            claimsConfig.set(key + ".world", claim.getWorldName());
            List<String> trustedList = new ArrayList<>();
            for (UUID trusted : claim.getTrusted()) {
                trustedList.add(trusted.toString());
            }
            claimsConfig.set(key + ".trusted", trustedList);
        }
        try {
            claimsConfig.save(claimsFile);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Fehler beim Speichern der claims.yml", e);
        }
    }

    /**
     * Returns the first claim containing the location in HashMap order, or null when none does; if
     * claims overlap, which one comes back is not fixed.
     */
    public Claim getClaim(Location location) {
        for (Claim claim : claims.values()) {
            if (claim.isInside(location)) {
                return claim;
            }
        }
        return null;
    }

    /**
     * Builds the key from world and corners, e.g. "world:0:0:15:15"; a second claim with the same
     * world and corners would replace the first in the map while the count still rises.
     */
    public void addClaim(Claim claim, Player player) {
        String key = claim.getWorldName() + ":" + claim.getX1() + ":" + claim.getZ1() + ":" + claim.getX2() + ":" + claim.getZ2();
        claims.put(key, claim);
        // The count is raised for the player passed in, which is not checked against the claim's
        // owner.
        playerClaimCounts.merge(player.getUniqueId(), 1, Integer::sum);
        saveClaims();
    }

    /**
     * Removes the first claim containing the location and lowers the passed player's count by one;
     * if no claim contains it, nothing changes and nothing is saved.
     */
    public void removeClaim(Location location, Player player) {
        String key = null;
        for (Map.Entry<String, Claim> entry : claims.entrySet()) {
            if (entry.getValue().isInside(location)) {
                key = entry.getKey();
                break;
            }
        }
        if (key != null) {
            claims.remove(key);
            // Setting the key to null deletes the section in the in-memory YAML; saveClaims only
            // writes claims still in the map, so without this the old section would be saved
            // again.
            claimsConfig.set(key, null);
            // Map.merge with -1 on a player with no entry stores -1, and nothing keeps counts from
            // going to zero or below.
            playerClaimCounts.merge(player.getUniqueId(), -1, Integer::sum);
            saveClaims();
        }
    }

    /**
     * Removes by exact key with no existence check, so an unknown key still lowers the player's
     * count by one and saves.
     */
    public void removeClaimByKey(String key, UUID playerUUID) {
        claims.remove(key);
        claimsConfig.set(key, null);
        playerClaimCounts.merge(playerUUID, -1, Integer::sum);
        saveClaims();
    }

    /**
     * Returns the live map, not a copy; changes through it skip the count bookkeeping and are only
     * written at the next saveClaims.
     */
    public Map<String, Claim> getClaims() {
        return claims;
    }

    /**
     * Players with no entry count as 0.
     */
    public int getClaimCount(Player player) {
        return playerClaimCounts.getOrDefault(player.getUniqueId(), 0);
    }

    // Selection methods
    public void setPoint1(Player player, Location location) {
        // A newer selection replaces the previous one for the same player.
        point1Selections.put(player.getUniqueId(), location);
    }

    public void setPoint2(Player player, Location location) {
        point2Selections.put(player.getUniqueId(), location);
    }

    public Location getPoint1(Player player) {
        return point1Selections.get(player.getUniqueId());
    }

    public Location getPoint2(Player player) {
        return point2Selections.get(player.getUniqueId());
    }

    /**
     * Drops both corners, so the player has to select both again.
     */
    public void clearSelections(Player player) {
        point1Selections.remove(player.getUniqueId());
        point2Selections.remove(player.getUniqueId());
    }

    /**
     * Linear scan over all claims; the overlap test itself is Claim.overlaps.
     */
    public boolean hasOverlap(Claim newClaim) {
        for (Claim existingClaim : claims.values()) {
            if (existingClaim.overlaps(newClaim)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the key by object identity and lowers the claim owner's count, unlike removeClaim,
     * which uses the passed player.
     */
    public void deleteClaim(Claim claim) {
        String key = getClaimKey(claim);
        if (key != null) {
            claims.remove(key);
            claimsConfig.set(key, null);
            playerClaimCounts.merge(claim.getOwner(), -1, Integer::sum);
            saveClaims();
        }
    }

    /**
     * Compares with ==, so only the very instance stored in the map matches; an equal copy returns
     * null and deleteClaim then does nothing.
     */
    private String getClaimKey(Claim claim) {
        for (Map.Entry<String, Claim> entry : claims.entrySet()) {
            if (entry.getValue() == claim) {
                return entry.getKey();
            }
        }
        return null;
    }

    public FileConfiguration getClaimsConfig() {
        return claimsConfig;
    }

    /**
     * mkdirs ensures the data folder exists before createNewFile, which would fail otherwise.
     */
    public void createNicknamesFile() {
        this.nicknamesFile = new File(this.getDataFolder(), "nicknames.yml");
        if (!this.nicknamesFile.exists()) {
            try {
                this.nicknamesFile.getParentFile().mkdirs();
                this.nicknamesFile.createNewFile();
            } catch (IOException e) {
                this.getLogger().severe("Konnte nicknames.yml nicht erstellen!");
                e.printStackTrace();
            }
        }

        this.nicknamesConfig = YamlConfiguration.loadConfiguration(this.nicknamesFile);
    }

    public FileConfiguration getNicknamesConfig() {
        return this.nicknamesConfig;
    }

    public void saveNicknamesConfig() {
        try {
            this.nicknamesConfig.save(this.nicknamesFile);
        } catch (IOException e) {
            this.getLogger().severe("Konnte nicknames.yml nicht speichern!");
            e.printStackTrace();
        }
    }

    /**
     * Spawns an invisible, gravity-less marker armor stand with a visible green name at x 0.5, y
     * 100, z 0.5 in the world named "world"; the scoreboard tag lets it be found later by tag.
     */
    private void spawnArmorStandExample() {
        World world = Bukkit.getWorld("world");
        if (world == null) {
            this.getLogger().warning("Welt 'world' nicht gefunden, ArmorStand wird nicht gespawnt.");
        } else {
            Location loc = new Location(world, 0.5, 100.0, 0.5);
            ArmorStand armorStand = world.spawn(loc, ArmorStand.class);
            armorStand.setVisible(false);
            armorStand.setCustomName(ChatColor.GREEN + "Mein ArmorStand");
            armorStand.setCustomNameVisible(true);
            armorStand.setGravity(false);
            armorStand.setMarker(true);
            armorStand.addScoreboardTag("debugArmorStand");
        }
    }

    /**
     * Writers are closed before the saves below; logDebug calls after this go to a closed
     * PrintWriter, which does not throw but drops the output.
     */
    public void onDisable() {
        if (this.debugWriter != null) {
            this.debugWriter.close();
        }

        if (this.consoleWriter != null) {
            this.consoleWriter.close();
        }

        // Cancels by the stored id so the repeating task doesn't keep running after disable.
        if (this.autoClearTaskId != -1) {
            Bukkit.getScheduler().cancelTask(this.autoClearTaskId);
        }

        // statsManager and newbieListener are null-checked because a failed enable may not have
        // created them; the leash, mob-cap and mob-adapt saves are not guarded.
        this.saveStats();
        this.saveLeashesConfig();
        this.saveMobCapConfig();
        this.saveMobAdaptConfig();
        if (this.newbieListener != null) {
            this.newbieListener.saveData();
        }

        this.getLogger().info(this.getMessage("plugin.disabled"));
    }

    /**
     * Does nothing when the stats manager was never created.
     */
    public void saveStats() {
        if (this.statsManager != null) {
            this.statsManager.saveStats();
        }

    }

    /**
     * Turns '&' color codes into section-sign codes, e.g. "&aOn" becomes green "On".
     */
    public String getPluginInfo() {
        return ChatColor.translateAlternateColorCodes('&', this.getMessage("plugin.info"));
    }

    /**
     * Runs the default merge for the three files that ship in the jar; it is also the first step
     * of reloadPlugin.
     */
    private void updateConfigFiles() {
        this.updateConfigFile("config.yml");
        this.updateConfigFile("lang.yml");
        this.updateConfigFile("help.yml");
    }

    /**
     * Loads the data-folder file (empty if absent), merges in keys missing from the jar copy,
     * saves, and then points the matching field at the result.
     */
    private void updateConfigFile(String fileName) {
        File file = new File(this.getDataFolder(), fileName);
        FileConfiguration currentConfig = YamlConfiguration.loadConfiguration(file);
        InputStream defaultStream = this.getResource(fileName);
        // Without a jar resource and without a file, an empty file is created, the matching
        // creator runs and the method returns, skipping the merge; when the file does exist, the
        // merge below runs with empty defaults and changes nothing.
        if (defaultStream == null) {
            this.getLogger().warning(fileName + " nicht im JAR gefunden. Erstelle leere Datei.");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    if (fileName.equals("config.yml")) {
                        this.saveDefaultConfig();
                    } else if (fileName.equals("lang.yml")) {
                        this.createLangFile();
                    } else if (fileName.equals("help.yml")) {
                        this.createHelpFile();
                    }
                } catch (IOException e) {
                    this.getLogger().severe("Fehler beim Erstellen der " + fileName + ": " + e.getMessage());
                }

                return;
            }
        }

        // Uses an empty default set when the jar has no copy, so the merge adds nothing and the
        // file is saved as it is.
        FileConfiguration defaultConfig = defaultStream != null ? YamlConfiguration.loadConfiguration(new InputStreamReader(defaultStream)) : new YamlConfiguration();
        this.mergeConfigs(defaultConfig, currentConfig);

        try {
            currentConfig.save(file);
            this.logDebug(fileName + " erfolgreich aktualisiert.");
        } catch (IOException e) {
            this.getLogger().severe("Fehler beim Speichern der " + fileName + ": " + e.getMessage());
        }

        // config.yml goes through reloadConfig so getConfig sees the saved file, while lang and
        // help keep the merged object directly.
        if (fileName.equals("config.yml")) {
            this.reloadConfig();
        } else if (fileName.equals("lang.yml")) {
            this.langFile = file;
            this.langConfig = currentConfig;
        } else if (fileName.equals("help.yml")) {
            this.helpFile = file;
            this.helpConfig = currentConfig;
        }

    }

    /**
     * Adds only keys missing from the current config and never overwrites values; for example
     * default a.b=1, a.c=2 merged into current a.b=5 gives a.b=5, a.c=2, and a missing whole
     * section is copied with its contents.
     */
    private void mergeConfigs(FileConfiguration defaultConfig, FileConfiguration currentConfig) {
        for (String key : defaultConfig.getKeys(true)) {
            if (!currentConfig.contains(key)) {
                currentConfig.set(key, defaultConfig.get(key));
            } else if (defaultConfig.isConfigurationSection(key) && currentConfig.isConfigurationSection(key)) {
                this.mergeConfigs(defaultConfig.getConfigurationSection(key), currentConfig.getConfigurationSection(key));
            }
        }

    }

    /**
     * Same rule one section at a time, recursing where both sides hold a section under the same
     * key.
     */
    private void mergeConfigs(ConfigurationSection defaultSection, ConfigurationSection currentSection) {
        for (String key : defaultSection.getKeys(false)) {
            if (!currentSection.contains(key)) {
                currentSection.set(key, defaultSection.get(key));
            } else if (defaultSection.isConfigurationSection(key) && currentSection.isConfigurationSection(key)) {
                this.mergeConfigs(defaultSection.getConfigurationSection(key), currentSection.getConfigurationSection(key));
            }
        }

    }

    /**
     * Copies lang.yml from the jar if missing, then loads it; updateConfigFile calls it only when
     * the jar resource is absent.
     */
    private void createLangFile() {
        this.langFile = new File(this.getDataFolder(), "lang.yml");
        if (!this.langFile.exists()) {
            this.saveResource("lang.yml", false);
        }

        this.langConfig = YamlConfiguration.loadConfiguration(this.langFile);
    }

    /**
     * A missing key logs a warning and returns a red "[Missing lang key: ...]" text instead of
     * null, so callers can always send the result.
     */
    public String getMessage(String key) {
        String message = this.langConfig.getString(key);
        if (message == null) {
            this.getLogger().warning("Fehlender Sprachschlüssel: " + key);
            return ChatColor.RED + "[Missing lang key: " + key + "]";
        } else {
            return ChatColor.translateAlternateColorCodes('&', message);
        }
    }

    /**
     * Re-runs the default merge, which also puts the newly loaded object into langConfig.
     */
    public void reloadLangConfig() {
        this.updateConfigFile("lang.yml");
    }

    public FileConfiguration getLangConfig() {
        return this.langConfig;
    }

    /**
     * Creates an empty homes.yml if needed and loads it; failure to create is logged and an empty
     * config is used.
     */
    private void createHomesFile() {
        this.homesFile = new File(this.getDataFolder(), "homes.yml");
        if (!this.homesFile.exists()) {
            try {
                this.homesFile.createNewFile();
                this.getLogger().info("homes.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der homes.yml: " + e.getMessage());
            }
        }

        this.homesConfig = YamlConfiguration.loadConfiguration(this.homesFile);
    }

    public FileConfiguration getHomesConfig() {
        return this.homesConfig;
    }

    /**
     * Each save also logs at info level, so frequent saves show up in the server log.
     */
    public void saveHomesConfig() {
        try {
            this.homesConfig.save(this.homesFile);
            this.getLogger().info("homes.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der homes.yml: " + e.getMessage());
        }
    }

    /**
     * Replaces the field with a new object; anyone still holding the old object from
     * getHomesConfig keeps the stale data.
     */
    public void reloadHomesConfig() {
        this.homesConfig = YamlConfiguration.loadConfiguration(this.homesFile);
        this.getLogger().info("homes.yml erfolgreich neu geladen.");
    }

    /**
     * Same create-then-load pattern as the homes file, for graves.yml.
     */
    private void createGravesFile() {
        this.gravesFile = new File(this.getDataFolder(), "graves.yml");
        if (!this.gravesFile.exists()) {
            try {
                this.gravesFile.createNewFile();
                this.getLogger().info("graves.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der graves.yml: " + e.getMessage());
            }
        }

        this.gravesConfig = YamlConfiguration.loadConfiguration(this.gravesFile);
    }

    public FileConfiguration getGravesConfig() {
        return this.gravesConfig;
    }

    public void saveGravesConfig() {
        try {
            this.gravesConfig.save(this.gravesFile);
            this.getLogger().info("graves.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der graves.yml: " + e.getMessage());
        }
    }

    /**
     * As with homes, holders of the old object don't see the reloaded data.
     */
    public void reloadGravesConfig() {
        this.gravesConfig = YamlConfiguration.loadConfiguration(this.gravesFile);
        this.getLogger().info("graves.yml erfolgreich neu geladen.");
    }

    /**
     * Copies help.yml from the jar when present; otherwise writes a minimal file with header and
     * footer, which is then loaded again below.
     */
    private void createHelpFile() {
        this.helpFile = new File(this.getDataFolder(), "help.yml");
        if (!this.helpFile.exists()) {
            try {
                InputStream resource = this.getResource("help.yml");
                if (resource != null) {
                    this.saveResource("help.yml", false);
                } else {
                    this.getLogger().warning("help.yml nicht im JAR gefunden. Erstelle leere Datei.");
                    this.helpConfig = new YamlConfiguration();
                    this.helpConfig.set("header", "§6=== SurvivalPlus Hilfe ===");
                    this.helpConfig.set("footer", "§6=====================");
                    this.helpConfig.save(this.helpFile);
                }
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der help.yml: " + e.getMessage());
            }
        }

        // Always reloads from disk, so the object built in the fallback branch is replaced by the
        // file it just saved.
        this.helpConfig = YamlConfiguration.loadConfiguration(this.helpFile);
    }

    public FileConfiguration getHelpConfig() {
        return this.helpConfig;
    }

    public void reloadHelpConfig() {
        this.updateConfigFile("help.yml");
    }

    /**
     * Same create-then-load pattern for backpacks.yml; BackpackListener receives this object and
     * file directly.
     */
    private void createBackpackFile() {
        this.backpackFile = new File(this.getDataFolder(), "backpacks.yml");
        if (!this.backpackFile.exists()) {
            try {
                this.backpackFile.createNewFile();
                this.getLogger().info("backpacks.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der backpacks.yml: " + e.getMessage());
            }
        }

        this.backpackConfig = YamlConfiguration.loadConfiguration(this.backpackFile);
    }

    public FileConfiguration getBackpackConfig() {
        return this.backpackConfig;
    }

    public void saveBackpackConfig() {
        try {
            this.backpackConfig.save(this.backpackFile);
            this.getLogger().info("backpacks.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der backpacks.yml: " + e.getMessage());
        }
    }

    /**
     * A new object is created, so a BackpackListener built earlier keeps the old one until
     * reloadPlugin creates a new listener.
     */
    public void reloadBackpackConfig() {
        this.backpackConfig = YamlConfiguration.loadConfiguration(this.backpackFile);
        this.getLogger().info("backpacks.yml erfolgreich neu geladen.");
    }

    /**
     * Creates and loads friends.yml; FriendCommand gets this object when it is constructed.
     */
    private void createFriendsFile() {
        this.friendsFile = new File(this.getDataFolder(), "friends.yml");
        if (!this.friendsFile.exists()) {
            try {
                this.friendsFile.createNewFile();
                this.getLogger().info("friends.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der friends.yml: " + e.getMessage());
            }
        }

        this.friendsConfig = YamlConfiguration.loadConfiguration(this.friendsFile);
    }

    public FileConfiguration getFriendsConfig() {
        return this.friendsConfig;
    }

    public void saveFriendsConfig() {
        try {
            this.friendsConfig.save(this.friendsFile);
            this.getLogger().info("friends.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der friends.yml: " + e.getMessage());
        }
    }

    /**
     * A FriendCommand built earlier keeps the old object; reloadPlugin creates a new FriendCommand
     * after this reload.
     */
    public void reloadFriendsConfig() {
        this.friendsConfig = YamlConfiguration.loadConfiguration(this.friendsFile);
        this.getLogger().info("friends.yml erfolgreich neu geladen.");
    }

    /**
     * Creation is reported through logDebug here, so it only shows with debug-logging on.
     */
    private void createLeashesFile() {
        this.leashesFile = new File(this.getDataFolder(), "leashes.yml");
        if (!this.leashesFile.exists()) {
            try {
                this.leashesFile.createNewFile();
                this.logDebug("leashes.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der leashes.yml: " + e.getMessage());
            }
        }

        this.leashesConfig = YamlConfiguration.loadConfiguration(this.leashesFile);
    }

    public FileConfiguration getLeashesConfig() {
        return this.leashesConfig;
    }

    public void saveLeashesConfig() {
        try {
            this.leashesConfig.save(this.leashesFile);
            this.logDebug("leashes.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der leashes.yml: " + e.getMessage());
        }
    }

    public void reloadLeashesConfig() {
        this.leashesConfig = YamlConfiguration.loadConfiguration(this.leashesFile);
        this.logDebug("leashes.yml erfolgreich neu geladen.");
    }

    /**
     * Same pattern for mobcap.yml, also logged only in debug mode.
     */
    private void createMobCapFile() {
        this.mobCapFile = new File(this.getDataFolder(), "mobcap.yml");
        if (!this.mobCapFile.exists()) {
            try {
                this.mobCapFile.createNewFile();
                this.logDebug("mobcap.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der mobcap.yml: " + e.getMessage());
            }
        }

        this.mobCapConfig = YamlConfiguration.loadConfiguration(this.mobCapFile);
    }

    public FileConfiguration getMobCapConfig() {
        return this.mobCapConfig;
    }

    public void saveMobCapConfig() {
        try {
            this.mobCapConfig.save(this.mobCapFile);
            this.logDebug("mobcap.yml erfolgreich gespeichert.");
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der mobcap.yml: " + e.getMessage());
        }
    }

    public void reloadMobCapConfig() {
        this.mobCapConfig = YamlConfiguration.loadConfiguration(this.mobCapFile);
        this.logDebug("mobcap.yml erfolgreich neu geladen.");
    }

    /**
     * Same pattern for mobadapt.yml; reloadPlugin does not re-read this file.
     */
    private void createMobAdaptFile() {
        this.mobAdaptFile = new File(this.getDataFolder(), "mobadapt.yml");
        if (!this.mobAdaptFile.exists()) {
            try {
                this.mobAdaptFile.createNewFile();
                this.getLogger().info("mobadapt.yml wurde erstellt.");
            } catch (IOException e) {
                this.getLogger().severe("Fehler beim Erstellen der mobadapt.yml: " + e.getMessage());
            }
        }

        this.mobAdaptConfig = YamlConfiguration.loadConfiguration(this.mobAdaptFile);
    }

    public FileConfiguration getMobAdaptConfig() {
        return this.mobAdaptConfig;
    }

    /**
     * Called from onDisable; no success message is logged.
     */
    public void saveMobAdaptConfig() {
        try {
            this.mobAdaptConfig.save(this.mobAdaptFile);
        } catch (IOException e) {
            this.getLogger().log(Level.SEVERE, "Fehler beim Speichern der mobadapt.yml: " + e.getMessage());
        }
    }

    /**
     * Cancels any running task first, so repeated calls from reloadPlugin leave at most one task.
     */
    private void startAutoClearTask() {
        if (this.autoClearTaskId != -1) {
            Bukkit.getScheduler().cancelTask(this.autoClearTaskId);
            this.autoClearTaskId = -1;
        }

        if (this.getConfig().getBoolean("auto-clear-enabled", true)) {
            int intervalMinutes = this.getConfig().getInt("auto-clear-interval-minutes", 15);
            // Minutes to ticks at 20 ticks per second: the default 15 minutes gives 15 * 60 * 20 =
            // 18000 ticks, used as both the first delay and the period.
            int intervalTicks = intervalMinutes * 60 * 20;
            // Zero or negative minutes give no task; a product beyond the int range wraps and may
            // also come out negative.
            if (intervalTicks > 0) {
                this.autoClearTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new AutoClearTask(this), intervalTicks, intervalTicks);
                this.logDebug("AutoClearTask gestartet mit Intervall von " + intervalMinutes + " Minuten.");
            }
        } else {
            this.logDebug("AutoClearTask deaktiviert, da auto-clear-enabled auf false gesetzt ist.");
        }

    }

    /**
     * Re-reads the files, then unregisters all listeners of this plugin and registers them again;
     * any exception stops the sequence and is logged, leaving only the listeners registered up to
     * that point.
     */
    public void reloadPlugin() {
        try {
            this.updateConfigFiles();
            this.reloadBackpackConfig();
            this.reloadFriendsConfig();
            this.reloadHomesConfig();
            this.reloadGravesConfig();
            this.reloadLeashesConfig();
            this.reloadMobCapConfig();
            this.startAutoClearTask();
            PluginManager pm = this.getServer().getPluginManager();
            // Removes every listener this plugin registered, including ones created in onEnable,
            // so each listener that should keep working has to be registered again below.
            HandlerList.unregisterAll(this);
            FriendCommand friendCommand = new FriendCommand(this, this.friendsConfig, this.langConfig, this.getLogger());
            this.mobLeashLimitListener = new MobLeashLimitListener(this, this.getConfig());
            // The listeners built here get the fresh config in their constructors and again
            // through reloadConfig.
            this.mobLeashLimitListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.mobLeashLimitListener, this);
            this.mobCapListener = new MobCapListener(this, this.getConfig());
            this.mobCapListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.mobCapListener, this);
            this.sleepListener = new SleepListener(this);
            this.sleepListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.sleepListener, this);
            this.oreAlarmListener = new OreAlarmListener(this);
            this.oreAlarmListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.oreAlarmListener, this);
            // The AFK and sit listeners are reused instances, so their in-memory state survives
            // the reload, while leash, mob-cap, sleep, ore, grave and join listeners start fresh.
            this.afkListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.afkListener, this);
            this.graveListener = new GraveListener(this);
            this.graveListener.reloadConfig(this.getConfig());
            pm.registerEvents(this.graveListener, this);
            pm.registerEvents(this.sitListener, this);
            this.playerJoinListener = new PlayerJoinListener(friendCommand);
            pm.registerEvents(this.playerJoinListener, this);
            pm.registerEvents(new InventoryClickListener(this), this);
            pm.registerEvents(new BackpackListener(this.backpackConfig, this.langConfig, this.getLogger(), this.backpackFile), this);
            pm.registerEvents(new StatsListener(this, this.statsManager), this);
            pm.registerEvents(new LoginListener(this), this);
            pm.registerEvents(new DebugArmorStandListener(), this);
            pm.registerEvents(new ArmorStandDestroyListener(), this);
            pm.registerEvents(new FirstJoinListener(), this);
            this.spawnProtectionListener = new SpawnProtectionListener(this);
            pm.registerEvents(this.spawnProtectionListener, this);
            this.lockSystem = new LockSystem(this);
            pm.registerEvents(this.lockSystem, this);
            this.getCommand("splock").setExecutor(this.lockSystem);
            this.getCommand("friend").setExecutor(friendCommand);
            pm.registerEvents(this.commandBlocker, this);
            pm.registerEvents(this.tablistManager, this);
            pm.registerEvents(this.lootChestManager, this);
            // These casts rely on the executors set in onEnable being of these types; if they are
            // not, a ClassCastException ends the reload in the catch below.
            pm.registerEvents((AdminToolsCommand) this.getCommand("vanish").getExecutor(), this);
            pm.registerEvents((AdminToolsCommand) this.getCommand("freeze").getExecutor(), this);
            pm.registerEvents((InventoryCommand) this.getCommand("inv").getExecutor(), this);
            pm.registerEvents(this.newbieListener, this);
            pm.registerEvents(this.adaptiveMobListener, this);
            pm.registerEvents(new ChallengeCollectListener(this.funChallengeManager, this.droppedKey), this);
            pm.registerEvents(new ChallengeSmeltListener(this.funChallengeManager), this);
            pm.registerEvents(new JobListener(this, this.jobManager), this);
            pm.registerEvents(new HeadDropListener(this), this);
            pm.registerEvents(new VanishListener(this), this);
            pm.registerEvents(new ChatBlockListener(this.blockManager), this);
            pm.registerEvents(new SignColorListener(this), this);
            pm.registerEvents(new SignShopListener(this), this);
            pm.registerEvents(new WarpInventoryListener(this, this.warpManager), this);
            pm.registerEvents(new BlockDetectionListener(this), this);
            pm.registerEvents(new NickLoadListener(this), this);
            pm.registerEvents(new ClaimListener(this), this);
            pm.registerEvents(new RepairSignListener(this.getConfig(), this.getLangConfig()), this);
            pm.registerEvents(new ToolUpgradeListener(this), this);
            // Re-checks the option, so switching force-survival off and reloading leaves the
            // listener unregistered.
            if (this.getConfig().getBoolean("force-survival", true)) {
                pm.registerEvents(new ForceSurvivalListener(this), this);
            }
            this.registerTabCompleters();
            this.getLogger().info(this.getMessage("plugin.reloaded"));
        } catch (Exception e) {
            this.getLogger().severe("Fehler beim Neuladen des Plugins: " + e.getMessage());
            e.printStackTrace();
        }

    }

    public BannerManager getBannerManager() {
        return this.bannerManager;
    }

    public WarpManager getWarpManager() {
        return this.warpManager;
    }

    public FunChallengeManager getFunChallengeManager() {
        return this.funChallengeManager;
    }

    // Debug-Logging-Methode
    public void log(String msg) {
        // With debug logging on and a writer open, messages go only to debug.log with a timestamp;
        // otherwise only to the server logger.
        if (this.getConfig().getBoolean("debug-logging", false) && debugWriter != null) {
            debugWriter.println("[" + new Date() + "] " + msg);
        } else {
            getLogger().info(msg);
        }
    }

    // Zentrale Methode für Tab-Completer
    private void registerTabCompleters() {
        // One completer instance serves all listed commands; getCommand returns null for names
        // plugin.yml doesn't declare, and those are skipped.
        SurvivalPlusTabCompleter completer = new SurvivalPlusTabCompleter(this);
        String[] commands = new String[]{"sp", "ir", "gm", "sethome", "delhome", "homelist", "home", "inv", "ec", "setworldspawn", "setspawn", "clearchat", "clearitems", "closedoors", "sit", "back", "friend", "stats", "showarmorstands", "cleardebugarmorstands", "trash", "workbench", "anvil", "leashcount", "splock", "tp", "tphere", "tpa", "tpaccept", "tpdeny", "block", "unblock", "blocklist", "kit", "nick", "ride", "vanish", "freeze", "lootchests", "tploot", "day", "night", "trade", "tradeaccept", "report", "showreport", "clearreport", "shop", "spawn", "setwarp", "delwarp", "warps", "startchallenge", "heal", "claim", "head", "money", "job", "jobs"};
        for (String name : commands) {
            if (this.getCommand(name) != null) {
                this.getCommand(name).setTabCompleter(completer);
            }
        }
    }

    /**
     * In debug mode the message and full stack trace go to debug.log only; otherwise to the logger
     * at SEVERE with the throwable.
     */
    public void logError(String msg, Throwable t) {
        if (this.getConfig().getBoolean("debug-logging", false) && debugWriter != null) {
            debugWriter.println("[" + new Date() + "] ERROR: " + msg);
            t.printStackTrace(debugWriter);
        } else {
            getLogger().log(Level.SEVERE, msg, t);
        }
    }

    /**
     * Prints nothing unless debug-logging is on; then it writes to debug.log if that file is open
     * and always to the server logger.
     */
    public void logDebug(String msg) {
        if (!this.getConfig().getBoolean("debug-logging", false)) return;
        if (debugWriter != null) {
            debugWriter.println("[" + new Date() + "] " + msg);
        }
        getLogger().info(msg);
    }

    /**
     * Always logs to the server logger, and also to console.log with a timestamp when debug
     * logging is on and that writer is open.
     */
    public void logConsole(String msg) {
        if (this.getConfig().getBoolean("debug-logging", false) && consoleWriter != null) {
            consoleWriter.println("[" + new Date() + "] " + msg);
        }
        getLogger().info(msg);
    }

    // Vanish-Status speichern
    public void setVanished(UUID uuid, boolean vanished) {
        // Only true values are stored; turning vanish off removes the entry, so the map holds only
        // vanished players.
        if (vanished) {
            vanishedPlayers.put(uuid, true);
        } else {
            vanishedPlayers.remove(uuid);
        }
    }

    public boolean isVanished(UUID uuid) {
        // containsKey guards the unboxing, since get on a missing UUID would return null.
        return vanishedPlayers.containsKey(uuid) && vanishedPlayers.get(uuid);
    }

    // Getter für alle vanished player
    public Map<UUID, Boolean> getVanishedPlayers() {
        // Returns the live map, so callers see and can change the state directly.
        return vanishedPlayers;
    }

    /**
     * Gibt das aktive Economy-Plugin zurück (berücksichtigt auch eigene Economy).
     */
    public Economy getEconomy() {
        return this.economy;
    }

    public ShopManager getShopManager() {
        return this.shopManager;
    }

    public BalanceManager getBalanceManager() {
        return this.balanceManager;
    }

    public JobManager getJobManager() {
        return this.jobManager;
    }

    /**
     * Liefert den ProtocolManager von ProtocolLib.
     */
    public ProtocolManager getProtocolManager() {
        // Looks up ProtocolLib's manager on every call instead of caching it, so ProtocolLib must
        // be loaded when this is called.
        return ProtocolLibrary.getProtocolManager();
    }
}
