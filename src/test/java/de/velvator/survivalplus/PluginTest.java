package de.velvator.survivalplus;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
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
        start(true);
    }

    void start(boolean vault) throws Exception {
        severe.clear();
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
        if (vault) server.installVault();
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

    /** Fires the event as the server would and hands it back to read isCancelled. */
    <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** The player writes the lines on a sign at the block; the server keeps them unless a listener cancels. */
    SignChangeEvent writeSign(Player player, Block block, String... lines) {
        block.setType(Material.OAK_SIGN);
        SignChangeEvent event = fire(new SignChangeEvent(block, player, lines));
        if (!event.isCancelled()) {
            for (int i = 0; i < lines.length; i++) ((Sign) block.getState()).setLine(i, event.getLine(i));
        }
        return event;
    }

    /** The player right-clicks the block with what they hold. */
    PlayerInteractEvent rightClick(Player player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        return fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand.getType() == Material.AIR ? null : hand, block, BlockFace.UP));
    }

    /** The player breaks the block; the server turns it to air unless a listener cancels. */
    BlockBreakEvent breakBlock(Player player, Block block) {
        BlockBreakEvent event = fire(new BlockBreakEvent(block, player));
        if (!event.isCancelled()) block.setType(Material.AIR);
        return event;
    }

    /** The player places the material at the block; it stays unless a listener cancels. */
    BlockPlaceEvent placeBlock(Player player, Block block, Material material) {
        block.setType(material);
        BlockPlaceEvent event = fire(new BlockPlaceEvent(block, null, block.getRelative(BlockFace.DOWN), new ItemStack(material), player, true));
        if (event.isCancelled()) block.setType(Material.AIR);
        return event;
    }

    /** The player clicks a raw slot of the view they have open. */
    InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        return click(player, rawSlot, type, InventoryAction.PICKUP_ALL);
    }

    InventoryClickEvent click(Player player, int rawSlot, ClickType type, InventoryAction action) {
        return fire(new InventoryClickEvent(player.getOpenInventory(), rawSlot, type, action));
    }

    /** How many of the material lie on the ground in the world. */
    int dropped(Material material) {
        return server.getWorld("world").getEntitiesByClass(org.bukkit.entity.Item.class).stream()
                .filter(i -> i.getItemStack().getType() == material).mapToInt(i -> i.getItemStack().getAmount()).sum();
    }

    String lastMessage(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    /** The player types the command line; returns what they received for it. */
    List<String> run(Player player, String line) {
        int before = player.getMessages().size();
        server.command(player, line);
        return new ArrayList<>(player.getMessages().subList(before, player.getMessages().size()));
    }
}
