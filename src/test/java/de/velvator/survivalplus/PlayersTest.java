/*
 * Exercises the player-facing features: friends, blocking, reports, trades, nicknames and the tab
 * list, stats, the first-join welcome and kit, and AFK handling. Each test joins named players,
 * types commands through run, fires events, then checks messages, inventories, open views, dropped
 * items, scoreboard teams and the plugin's config sections. Trades go through raw-slot clicks on
 * the open trade view. Several tests restart or reload the plugin, or sleep in real time, to show
 * that state or timers carry across those steps.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.junit.jupiter.api.Test;

class PlayersTest extends PluginTest {

    @Test
    void friendsAddAcceptListTpDeleteAndJoinNotice() {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        // A request notifies the target, and accepting it notifies the sender. The list then shows
        // the friend as online.
        run(alex, "friend add Bob");
        assertTrue(lastMessage(bob).contains("Freundschaftsanfrage von Alex"));
        run(bob, "friend accept Alex");
        assertTrue(lastMessage(alex).contains("Bob hat deine Freundschaftsanfrage akzeptiert"));
        assertTrue(String.join("\n", run(alex, "friend list")).contains("Bob: §aOnline"));

        bob.teleport(new Location(server.getWorld("world"), 33, 64, 44));
        run(alex, "friend tp Bob");
        assertEquals(33, alex.getLocation().getX());

        // Quitting stores a positive last-online time under the player's uuid, which the list then
        // shows instead of the online mark.
        server.quit(bob);
        assertTrue(plugin.getFriendsConfig().getLong(bob.getUniqueId() + ".last-online") > 0);
        assertTrue(String.join("\n", run(alex, "friend list")).contains("Zuletzt online"));
        server.join("Bob");
        assertTrue(lastMessage(alex).contains("Dein Freund Bob ist dem Server beigetreten"));

        // Deleting a friend needs a second confirm command; until then Bob's uuid stays in Alex's
        // friends list.
        run(alex, "friend del Bob");
        assertTrue(plugin.getFriendsConfig().getStringList(alex.getUniqueId() + ".friends").contains(bob.getUniqueId().toString()));
        run(alex, "friend confirm Bob");
        assertFalse(plugin.getFriendsConfig().getStringList(alex.getUniqueId() + ".friends").contains(bob.getUniqueId().toString()));

        run(alex, "friend add Bob");
        run(bob, "friend deny Alex");
        assertTrue(lastMessage(alex).contains("abgelehnt"));
        assertTrue(run(alex, "friend add Alex").get(0).contains("nicht selbst"));

        // Two requests that cross make one friendship.
        Player carl = server.join("Carl");
        // Each player accepts the other's request here, and each friends list must hold the
        // other's uuid exactly once.
        run(alex, "friend add Carl");
        run(carl, "friend add Alex");
        run(carl, "friend accept Alex");
        run(alex, "friend accept Carl");
        assertEquals(List.of(carl.getUniqueId().toString()), plugin.getFriendsConfig().getStringList(alex.getUniqueId() + ".friends"));
        assertEquals(List.of(alex.getUniqueId().toString()), plugin.getFriendsConfig().getStringList(carl.getUniqueId() + ".friends"));
    }

    @Test
    void blockedPlayersChatIsHidden() {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        run(alex, "block Bob");
        assertTrue(String.join("\n", run(alex, "blocklist")).contains("Bob"));
        // While Bob is blocked, Alex does not receive his chat line, but Bob still sees his own
        // message. Unblocking restores delivery to Alex.
        server.chat(bob, "hallo");
        assertFalse(alex.getMessages().stream().anyMatch(m -> m.endsWith("hallo")));
        assertTrue(lastMessage(bob).endsWith("hallo"));
        run(alex, "unblock Bob");
        server.chat(bob, "wieder da");
        assertTrue(lastMessage(alex).endsWith("wieder da"));
    }

    @Test
    void reportsAreFiledShownAndCleared() {
        Player alex = server.join("Alex");
        Player admin = server.join("Admin");
        admin.setOp(true);
        run(alex, "report Griefer baut Mist");
        List<String> shown = run(admin, "showreport Griefer");
        // The second line of the report listing carries the reporter and the reason. A report
        // without a reason returns usage text, and a non-operator gets a permission message.
        assertTrue(shown.get(1).contains("Von: Alex | Grund: baut Mist"));
        assertTrue(run(alex, "report Griefer").get(0).contains("Verwendung"));
        assertTrue(run(alex, "showreport Griefer").get(0).contains("permission"));
        run(admin, "clearreport Griefer");
        assertTrue(run(admin, "showreport Griefer").get(0).contains("keine Reports"));
    }

    @Test
    void tradeSwapsTheOffersAndTheSamePlayersCanTradeAgain() {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        for (int round = 0; round < 2; round++) {
            alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
            bob.getInventory().setItem(0, new ItemStack(Material.EMERALD, 5));
            run(alex, "trade Bob");
            run(bob, "tradeaccept Alex");
            assertEquals("Handel", alex.getOpenInventory().getTitle());
            // Raw slot 54 is the first slot past a 54-slot top inventory, so it lies in the
            // player's own inventory. Shift-clicking it moves that stack into the offer. A click
            // on top slot 53 by each player then completes the swap within two ticks.
            click(alex, 54, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
            click(bob, 54, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
            click(alex, 53, ClickType.LEFT);
            click(bob, 53, ClickType.LEFT);
            tick(2);
            assertTrue(bob.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 2), "round " + round);
            assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.EMERALD), 5), "round " + round);
            // The offered diamonds must leave Alex rather than be copied. The second loop round
            // shows the same pair can trade again.
            assertFalse(alex.getInventory().contains(Material.DIAMOND));
            alex.getInventory().clear();
            bob.getInventory().clear();
        }
    }

    @Test
    void cancelAndCloseGiveTheOffersBack() {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 2));
        run(alex, "trade Bob");
        run(bob, "tradeaccept Alex");
        click(alex, 54, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        assertFalse(alex.getInventory().contains(Material.DIAMOND));
        // Bob clicking top slot 45 cancels the trade, and Alex's offered diamonds return to his
        // inventory.
        click(bob, 45, ClickType.LEFT);
        assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 2));

        run(alex, "trade Bob");
        run(bob, "tradeaccept Alex");
        click(alex, 54, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
        // Closing the view also ends the trade, and within two ticks the offer is back with its
        // owner.
        bob.closeInventory();
        tick(2);
        assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 2));
        assertTrue(run(alex, "trade Alex").get(0).contains("selbst"));
    }

    /** Alex offers the stack to Bob in a new trade. */
    private void offer(Player alex, Player bob, ItemStack stack) {
        alex.getInventory().setItem(0, stack);
        run(alex, "trade " + bob.getName());
        run(bob, "tradeaccept " + alex.getName());
        click(alex, 54, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY);
    }

    @Test
    void tradeDropsWhatDoesNotFitOrWhoseOwnerLeft() {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        offer(alex, bob, new ItemStack(Material.DIAMOND, 2));
        // All 36 of Bob's storage slots hold full stone stacks, so the two diamonds he receives
        // are dropped on the ground instead.
        for (int i = 0; i < 36; i++) bob.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        click(alex, 53, ClickType.LEFT);
        click(bob, 53, ClickType.LEFT);
        assertEquals(2, dropped(Material.DIAMOND));

        offer(alex, bob, new ItemStack(Material.EMERALD, 3));
        // Alex leaves with an offer pending, and within two ticks his three emeralds lie on the
        // ground.
        server.quit(alex);
        tick(2);
        assertEquals(3, dropped(Material.EMERALD));
    }

    @Test
    void nicknameShowsOnJoinInChatAndTabList() throws Exception {
        Player alex = server.join("Alex");
        // Without operator status, the nick command is refused with a permission message and the
        // display name is not changed.
        run(alex, "nick &cAlexi");
        assertTrue(run(alex, "nick Alexi").get(0).contains("permission"));
        alex.setOp(true);
        // The & colour code is turned into §, giving §cAlexi as the display name.
        run(alex, "nick &cAlexi");
        assertEquals("§cAlexi", alex.getDisplayName());
        server.join("Bob");
        // After 41 ticks the tab list name and nametag show the nickname.
        tick(41);
        assertEquals("§cAlexi", alex.getPlayerListName());
        // Bob has the same rank but no nickname, so his nametag keeps the rank.
        assertEquals("§cAlexi", nametagPrefix("Alex"));
        assertEquals("§7[§aSpieler§7]§f ", nametagPrefix("Bob"));
        assertTrue(alex.getPlayerListHeader().contains("SurvivalPlus"));
        String firstHeader = alex.getPlayerListHeader();
        // Twenty ticks later the header must differ from the first one.
        tick(20);
        assertFalse(firstHeader.equals(alex.getPlayerListHeader()), "header does not animate");
        server.chat(alex, "hallo");
        assertEquals("§7[§aSpieler§7]§f §cAlexi§7: §fhallo", lastMessage(alex));

        File tablistFile = new File(plugin.getDataFolder(), "tablist.yml");
        YamlConfiguration tablist = YamlConfiguration.loadConfiguration(tablistFile);
        // The tab list is turned off in tablist.yml before the restart. The nickname still loads
        // on join, and chat keeps the rank and nickname format.
        tablist.set("enabled", false);
        tablist.save(tablistFile);
        restart();
        alex = server.join("Alex");
        assertEquals("§cAlexi", alex.getDisplayName());
        server.chat(alex, "ohne Tablist");
        assertEquals("§7[§aSpieler§7]§f §cAlexi§7: §fohne Tablist", lastMessage(alex));
        alex.setOp(true);
        // nick off restores the account name and removes the player's entry from the nicknames
        // config.
        run(alex, "nick off");
        assertEquals("Alex", alex.getDisplayName());
        assertNull(plugin.getNicknamesConfig().getString(alex.getUniqueId().toString()));
    }

    private String nametagPrefix(String name) {
        // Takes the first main-scoreboard team that lists the name. A player on no team makes
        // orElseThrow fail the test.
        return server.getScoreboardManager().getMainScoreboard().getTeams().stream()
                .filter(t -> t.hasEntry(name)).findFirst().orElseThrow().getPrefix();
    }

    @Test
    void statsCountWhatHappened() throws Exception {
        Player alex = server.join("Alex");
        breakBlock(alex, server.getWorld("world").getBlockAt(200, 60, 200));
        placeBlock(alex, server.getWorld("world").getBlockAt(200, 64, 200), Material.DIRT);
        Monster zombie = server.getWorld("world").spawn(alex.getLocation(), Monster.class);
        zombie.setKiller(alex);
        fire(new EntityDeathEvent(zombie, new ArrayList<>()));
        fire(new PlayerDeathEvent(alex, new ArrayList<>(), 0, "Alex starb"));
        // Sleeping 1.1 seconds gives a nonzero playtime. The regex then requires 1 to 9 seconds
        // after the reload and rejoin, so playtime from before the reload must not be lost.
        Thread.sleep(1100);
        plugin.reloadPlugin();
        server.quit(alex);
        alex = server.join("Alex");
        String stats = String.join("\n", run(alex, "stats"));
        assertTrue(stats.contains("Kills: §f1") && stats.contains("Tode: §f1"), stats);
        assertTrue(stats.contains("abgebaut: §f1") && stats.contains("gesetzt: §f1"), stats);
        assertTrue(stats.matches("(?s).*Spielzeit: §f00h 00m 0[1-9]s.*"), "playtime lost over the reload: " + stats);
    }

    @Test
    void welcomeFirstJoinPotionAndKit() {
        Player alex = server.join("Alex");
        assertTrue(alex.getMessages().contains("§6Willkommen auf dem Server, §eAlex§6!"));
        // On first join, slot 0 holds a potion whose first custom effect is regeneration.
        ItemStack potion = alex.getInventory().getItem(0);
        assertEquals(Material.POTION, potion.getType());
        assertEquals("REGENERATION", ((PotionMeta) potion.getItemMeta()).getCustomEffects().get(0).getType().getName());
        server.quit(alex);
        server.join("Alex");
        assertTrue(lastMessage(alex).contains("Willkommen zurück"));
        run(alex, "kit");
        assertTrue(alex.getInventory().contains(Material.STONE_SWORD));
        assertTrue(Arrays.stream(alex.getInventory().getContents()).anyMatch(i -> i != null && "§6Proviant".equals(i.getItemMeta().getDisplayName())));
    }

    @Test
    void afkShowsTheBarClearsOnActivityOrReloadAndKicks() throws Exception {
        // AFK after 1 second and a kick after 6 are saved, and the restart makes the new plugin
        // instance read them.
        plugin.getConfig().set("afk.afk-after-seconds", 1);
        plugin.getConfig().set("afk.kick-after-seconds", 6);
        plugin.saveConfig();
        restart();
        Player alex = server.join("Alex");
        // The first five seconds after a join or an activity are never AFK.
        Thread.sleep(5100);
        tick(200);
        assertEquals(1, server.getBossBars(alex).size());
        // Reloading removes the AFK bar at once.
        plugin.reloadPlugin();
        assertEquals(0, server.getBossBars(alex).size());
        // The new manager first records him, then finds him AFK again.
        tick(200);
        Thread.sleep(1100);
        tick(200);
        assertEquals(1, server.getBossBars(alex).size());
        Location to = alex.getLocation().add(1, 0, 0);
        // A move that changes position clears the bar.
        fire(new PlayerMoveEvent(alex, alex.getLocation(), to));
        assertEquals(0, server.getBossBars(alex).size());
        // Six seconds without activity pass the 6-second kick limit, so the next ticks remove Alex
        // with a reason that mentions AFK.
        Thread.sleep(6100);
        tick(200);
        assertFalse(alex.isOnline());
        assertTrue(alex.getKickReason().contains("AFK"));
    }
}
