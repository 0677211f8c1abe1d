package de.velvator.survivalplus;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder, with Vault installed, and enables SurvivalPlus from the built classes
 * and plugin.yml as the server does.
 */
abstract class PluginTest {
    @TempDir
    Path dir;
    StandInServer server;
    SurvivalPlus plugin;
    final List<LogRecord> severe = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir.toFile());
        server.getLogger().addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (record.getLevel() == Level.SEVERE) severe.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        server.installVault();
        plugin = (SurvivalPlus) server.getPluginManager().loadPlugin(new File("target/classes"));
        server.getPluginManager().enablePlugin(plugin);
    }

    @AfterEach
    void stop() {
        server.disablePlugins();
    }

    /** Disables the plugin and starts a new server with a new plugin instance in the same folder. */
    void restart() throws Exception {
        stop();
        start();
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** The player clicks a raw slot of the view they have open. */
    InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), rawSlot, type, InventoryAction.PICKUP_ALL);
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The player types the command line; returns what they received for it. */
    List<String> run(Player player, String line) {
        int before = player.getMessages().size();
        server.command(player, line);
        return new ArrayList<>(player.getMessages().subList(before, player.getMessages().size()));
    }
}
