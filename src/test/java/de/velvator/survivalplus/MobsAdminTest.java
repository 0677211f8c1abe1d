/*
 * Drives the plugin's mob, admin and server-wide features by firing Bukkit events and typing
 * commands on a server that PluginTest starts fresh for each test. Each test then reads back
 * cancellation flags, chat messages, boss bars, attributes and config values. The helpers pin
 * every location to the main world at height 64 and create operator players. Several tests restart
 * or reload the plugin part-way through to check that stored state and listener registration
 * survive it.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.entity.Animals;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

class MobsAdminTest extends PluginTest {

    private World world() {
        return server.getWorld("world");
    }

    /**
     * Height is fixed at 64, so only x and z choose the chunk. For example, 200 and 201 both fall
     * in chunk 12 (200 >> 4 = 12), while 400 falls in chunk 25.
     */
    private Location at(double x, double z) {
        return new Location(world(), x, 64, z);
    }

    private Player op(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    @Test
    void mobCapStopsSpawnsInAFullChunkAlsoAfterARestart() throws Exception {
        // Ten natural spawns in one chunk must all pass, which fills that chunk's cap for the
        // assertions that follow.
        List<Animals> cows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            Animals cow = world().spawn(at(200, 200), Animals.class);
            assertFalse(fire(new CreatureSpawnEvent(cow, CreatureSpawnEvent.SpawnReason.NATURAL)).isCancelled());
            cows.add(cow);
        }
        // The eleventh animal lands in the same chunk 12 as the first ten, so its natural spawn is
        // refused.
        Animals eleventh = world().spawn(at(201, 201), Animals.class);
        assertTrue(fire(new CreatureSpawnEvent(eleventh, CreatureSpawnEvent.SpawnReason.NATURAL)).isCancelled());
        // A spawn in another chunk is judged by that chunk's own count, so it still passes.
        Animals elsewhere = world().spawn(at(400, 400), Animals.class);
        assertFalse(fire(new CreatureSpawnEvent(elsewhere, CreatureSpawnEvent.SpawnReason.NATURAL)).isCancelled());
        // An animal already counted may be fed or bred in the full chunk.
        assertFalse(fire(new PlayerInteractEntityEvent(server.join("Alex"), cows.get(0))).isCancelled());

        // The new world has not loaded the chunk: its owned and unowned animals still count.
        restart();
        // A new plugin instance must still count ten animals in chunk 12 and refuse this spawn, so
        // the count has to outlast the restart.
        Animals again = world().spawn(at(201, 201), Animals.class);
        assertTrue(fire(new CreatureSpawnEvent(again, CreatureSpawnEvent.SpawnReason.NATURAL)).isCancelled());
    }

    @Test
    void leashLimitHolds() {
        Player alex = server.join("Alex");
        alex.getInventory().setItem(0, new ItemStack(Material.LEAD, 10));
        List<Animals> cows = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The cows stand 20 blocks apart along x (chunks 18, 20, 21, 22 and 23). No two share
            // a chunk, so the mob cap cannot interfere with the leash count.
            Animals cow = world().spawn(at(300 + 20 * i, 300), Animals.class);
            assertFalse(fire(new PlayerInteractEntityEvent(alex, cow)).isCancelled());
            // The server ties the lead.
            cow.setLeashHolder(alex);
            cows.add(cow);
        }
        Animals sixth = world().spawn(at(300, 340), Animals.class);
        assertTrue(fire(new PlayerInteractEntityEvent(alex, sixth)).isCancelled());
        assertTrue(lastMessage(alex).contains("höchstens 5"));

        // A lead released by hand, broken or tied to a fence no longer counts.
        cows.get(0).setLeashHolder(null);
        // An animal on Bob's lead stays Bob's when Alex clicks it.
        Player bob = server.join("Bob");
        bob.getInventory().setItem(0, new ItemStack(Material.LEAD));
        Animals bobs = world().spawn(at(300, 380), Animals.class);
        fire(new PlayerInteractEntityEvent(bob, bobs));
        bobs.setLeashHolder(bob);
        fire(new PlayerInteractEntityEvent(alex, bobs));
        // The leash config keys each animal's uuid under leashes and stores its holder's uuid,
        // which must still be Bob's after Alex clicks the animal.
        assertEquals(bob.getUniqueId().toString(), plugin.getLeashesConfig().getString("leashes." + bobs.getUniqueId()));
        // Cow 0 was released and Bob's animal never counted for Alex, so Alex holds four leads and
        // the sixth animal is now allowed.
        assertFalse(fire(new PlayerInteractEntityEvent(alex, sixth)).isCancelled());
    }

    @Test
    void killsMakeMobsNearThePlayerStronger() {
        Player alex = server.join("Alex");
        alex.teleport(at(500, 500));
        for (int i = 0; i < 5; i++) {
            Monster zombie = world().spawn(at(500, 505), Monster.class);
            zombie.setKiller(alex);
            fire(new EntityDeathEvent(zombie, new ArrayList<>()));
        }
        assertTrue(lastMessage(alex).contains("Threat Level: 1"));
        // Alex stands at (500, 500). A monster spawning about 7 blocks away gets its base max
        // health raised from 20 to 22, while one about 141 blocks away at (600, 600) keeps 20.
        Monster near = world().spawn(at(505, 505), Monster.class);
        fire(new CreatureSpawnEvent(near, CreatureSpawnEvent.SpawnReason.NATURAL));
        assertEquals(22, near.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue(), 0.001);
        Monster far = world().spawn(at(600, 600), Monster.class);
        fire(new CreatureSpawnEvent(far, CreatureSpawnEvent.SpawnReason.NATURAL));
        assertEquals(20, far.getAttribute(Attribute.GENERIC_MAX_HEALTH).getBaseValue(), 0.001);
    }

    @Test
    void oreAlarmTellsAdmins() {
        Player admin = op("Admin");
        Player alex = server.join("Alex");
        for (int i = 0; i < 20; i++) {
            Block ore = world().getBlockAt(700 + i, 30, 700);
            ore.setType(Material.DIAMOND_ORE);
            breakBlock(alex, ore);
        }
        // The operator receives the alert naming Alex, while Alex, who is not an operator,
        // receives none of it.
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains("[Erz-Alarm]") && m.contains("Alex")));
        assertFalse(alex.getMessages().stream().anyMatch(m -> m.contains("[Erz-Alarm]")));
    }

    @Test
    void nightIsSkippedWhenHalfSleep() {
        Player alex = server.join("Alex");
        server.join("Bob");
        server.join("Carl");
        // Three players are online at time 14000. One sleeper (1 of 3) leaves the night alone,
        // while a second (2 of 3) makes the time jump to 0.
        world().setTime(14000);
        fire(new PlayerBedEnterEvent(alex, null));
        assertEquals(14000, world().getTime());
        fire(new PlayerBedEnterEvent(server.getPlayerExact("Bob"), null));
        assertEquals(0, world().getTime());
    }

    @Test
    void challengeCountsPickupsAndSmeltingThenRewards() {
        Player admin = op("Admin");
        // The boss bar appears within two ticks showing the full 30:00. Twenty more ticks, one
        // second of game time, bring it to 29:59.
        run(admin, "startchallenge Eisensammler");
        tick(2);
        assertEquals(1, server.getBossBars(admin).size());
        assertEquals("Eisensammler (30:00)", server.getBossBars(admin).get(0).getTitle());
        tick(20);
        assertEquals("Eisensammler (29:59)", server.getBossBars(admin).get(0).getTitle());

        Player alex = server.join("Alex");
        Item own = world().dropItem(alex.getLocation(), new ItemStack(Material.IRON_INGOT, 30));
        fire(new PlayerDropItemEvent(alex, own));
        fire(new PlayerPickupItemEvent(alex, own, 0));
        assertEquals(0, plugin.getFunChallengeManager().getGlobalProgress("Eisensammler"));

        Item found = world().dropItem(alex.getLocation(), new ItemStack(Material.IRON_INGOT, 40));
        PlayerPickupItemEvent refused = new PlayerPickupItemEvent(alex, found, 0);
        refused.setCancelled(true);
        fire(refused);
        // A nearly full inventory takes 30 and leaves 10, which are picked up later.
        fire(new PlayerPickupItemEvent(alex, found, 10));
        // The 40 found ingots minus the 10 still on the ground give 30 toward the goal of 64.
        assertEquals("§eFortschritt: 30/64 IRON_INGOT", lastMessage(alex));
        // The ground stack now holds the 10 left over, and picking all of them up brings the total
        // to 40.
        found.setItemStack(new ItemStack(Material.IRON_INGOT, 10));
        fire(new PlayerPickupItemEvent(alex, found, 0));
        assertEquals("§eFortschritt: 40/64 IRON_INGOT", lastMessage(alex));
        // Taking 24 smelted ingots from a furnace reaches 64 of 64. This ends the challenge,
        // clears the active challenge and gives Alex at least three diamonds.
        fire(new FurnaceExtractEvent(alex, world().getBlockAt(1, 64, 1), Material.IRON_INGOT, 24, 0));
        assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 3));
        assertTrue(plugin.getFunChallengeManager().getActiveChallenge() == null);
        tick(20);
        assertEquals(0, server.getBossBars(admin).size());
    }

    @Test
    void debugArmorStandsAreShownClearedAndDestroyed() {
        Player admin = op("Admin");
        List<String> shown = run(admin, "showarmorstands");
        assertEquals("§e- world 0 100 0", shown.get(0));
        // An operator right-clicking a stand tagged debugArmorStand from one block away removes
        // it.
        ArmorStand stand = world().spawn(at(800, 800), ArmorStand.class);
        stand.addScoreboardTag("debugArmorStand");
        admin.teleport(at(801, 800));
        fire(new PlayerInteractAtEntityEvent(admin, stand));
        assertTrue(stand.isDead());

        Player alex = server.join("Alex");
        ArmorStand plain = world().spawn(at(900, 900), ArmorStand.class);
        fire(new PlayerInteractAtEntityEvent(alex, plain));
        assertFalse(plain.isDead());
        fire(new PlayerInteractAtEntityEvent(admin, plain));
        assertTrue(plain.isDead());

        // After cleardebugarmorstands, the untagged decoration stand must be the world's only
        // armor stand.
        ArmorStand decoration = world().spawn(at(950, 950), ArmorStand.class);
        run(admin, "cleardebugarmorstands");
        assertEquals(List.of(decoration), world().getEntitiesByClass(ArmorStand.class));
    }

    @Test
    void vanishAndFreezeToggle() {
        Player admin = op("Admin");
        Player alex = server.join("Alex");
        run(admin, "vanish");
        assertFalse(alex.canSee(admin));
        Player bob = server.join("Bob");
        assertFalse(bob.canSee(admin));
        run(admin, "vanish");
        assertTrue(alex.canSee(admin));

        // While Alex is frozen, a move that changes position is cancelled, but one that only turns
        // his yaw to 90 passes. A second freeze command lifts the freeze.
        run(admin, "freeze Alex");
        assertTrue(fire(new PlayerMoveEvent(alex, at(1, 1), at(2, 1))).isCancelled());
        assertFalse(fire(new PlayerMoveEvent(alex, at(1, 1), new Location(world(), 1, 64, 1, 90, 0))).isCancelled());
        run(admin, "freeze Alex");
        assertFalse(fire(new PlayerMoveEvent(alex, at(1, 1), at(2, 1))).isCancelled());
    }

    /**
     * Counts distinct listener objects per class across all registered handlers. A listener
     * registered twice shows as 2, and a class whose listener was dropped disappears from the map.
     */
    private Map<Class<?>, Long> listeners() {
        Map<Class<?>, Long> count = new HashMap<>();
        server.getPluginManager().getHandlers().stream().map(PluginManager.Handler::listener).distinct()
                .forEach(l -> count.merge(l.getClass(), 1L, Long::sum));
        return count;
    }

    @Test
    void spHelpInfoAndReloadKeepEveryListenerOnce() {
        Player admin = op("Admin");
        assertEquals("§6=== SurvivalPlus Hilfe ===", run(admin, "sp").get(0));
        assertEquals(run(admin, "sp"), run(admin, "sp share"));
        assertTrue(run(admin, "sp info").get(0).startsWith("§6SurvivalPlus"));
        Player alex = server.join("Alex");
        assertTrue(run(alex, "sp reload").get(0).contains("keine Berechtigung"));

        // The reload must leave every listener class registered with exactly the same count as
        // before.
        Map<Class<?>, Long> before = listeners();
        assertEquals(List.of("§aSurvivalPlus wurde neu geladen."), run(admin, "sp reload"));
        assertEquals(before, listeners());

        // These checks run after the reload, so they show that the reloaded listeners still act.
        // Leaving a seat must not leave an untagged armor stand behind, and a chest locked by Alex
        // must refuse Bob's right-click.
        run(alex, "sit");
        alex.leaveVehicle();
        assertTrue(world().getEntitiesByClass(ArmorStand.class).stream().noneMatch(s -> s.getScoreboardTags().isEmpty()), "seat left behind");
        Block chest = world().getBlockAt(40, 64, 40);
        chest.setType(Material.CHEST);
        run(alex, "sp lock");
        rightClick(alex, chest);
        assertTrue(rightClick(server.join("Bob"), chest).isCancelled());
    }
}
