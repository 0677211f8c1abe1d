/*
 * Covers moving around the world: homes, spawn, warps, death points and teleport requests, plus
 * protections bound to spawn, new players and game mode. Players are joined into a simulated
 * server, placed with the at helper, and commands are checked by reply text and final position.
 * Restarts in some tests confirm that warps and newbie protection persist.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class HomesSpawnWarpsTest extends PluginTest {

    /**
     * All positions in these tests lie at height 64 in the world named "world".
     */
    private Location at(double x, double z) {
        return new Location(server.getWorld("world"), x, 64, z);
    }

    @Test
    void homesAreSetListedVisitedAndDeleted() {
        Player alex = server.join("Alex");
        alex.teleport(at(100, 100));
        // The home is saved under the name "Base", yet "home base" finds it and the reply says
        // "base", so home names are compared in lower case.
        run(alex, "sethome Base");
        alex.teleport(at(0, 0));
        assertEquals("§aZum Home base teleportiert!", run(alex, "home base").get(0));
        assertEquals(100, alex.getLocation().getX());

        alex.teleport(at(0, 0));
        run(alex, "homelist");
        assertEquals("Deine Homes", alex.getOpenInventory().getTitle());
        // Clicking the first entry of the home list is cancelled, so the item stays in the menu,
        // and it teleports Alex back to z 100.
        assertTrue(click(alex, 0, ClickType.LEFT).isCancelled());
        assertEquals(100, alex.getLocation().getZ());

        run(alex, "delhome base");
        assertEquals("§cDieses Home existiert nicht!", run(alex, "home base").get(0));
    }

    @Test
    void sethomeKeepsTheNameRuleTheLimitAndExistingHomes() {
        Player alex = server.join("Alex");
        // A hyphen breaks the naming rule, which only allows letters of a certain kind.
        assertTrue(run(alex, "sethome a-b").get(0).contains("Buchstaben"));
        run(alex, "sethome one");
        // "ONE" clashes with "one" because names ignore case.
        assertTrue(run(alex, "sethome ONE").get(0).contains("existiert bereits"));
        run(alex, "sethome two");
        run(alex, "sethome three");
        // Three homes fill the limit, so a fourth is refused.
        assertTrue(run(alex, "sethome four").get(0).contains("maximale Anzahl"));
    }

    @Test
    void setspawnMovesWhereSpawnTeleports() {
        Player admin = server.join("Admin");
        admin.setOp(true);
        admin.teleport(at(40.3, -7.8));
        run(admin, "setspawn");
        Player alex = server.join("Alex");
        alex.teleport(at(500, 500));
        run(alex, "spawn");
        // setspawn keeps the exact coordinates, so the teleport lands at 40.3.
        assertEquals(40.3, alex.getLocation().getX());

        admin.teleport(at(12.7, 3.2));
        run(admin, "setworldspawn");
        run(alex, "spawn");
        // setworldspawn stores a block position, so 12.7 becomes block 12 and the teleport lands
        // at its centre, 12.5.
        assertEquals(12.5, alex.getLocation().getX());
        assertTrue(run(alex, "setspawn").get(0).contains("permission"));
    }

    @Test
    void spawnIsProtectedFromPlayersWithoutBypass() {
        World world = server.getWorld("world");
        Player alex = server.join("Alex");
        // The block at 3,3 lies inside spawn protection while one at 40,3 lies outside; operators
        // break blocks inside it unhindered.
        BlockBreakEvent nearSpawn = fire(new BlockBreakEvent(world.getBlockAt(3, 63, 3), alex));
        assertTrue(nearSpawn.isCancelled());
        BlockBreakEvent farAway = fire(new BlockBreakEvent(world.getBlockAt(40, 63, 3), alex));
        assertFalse(farAway.isCancelled());
        alex.setOp(true);
        BlockBreakEvent byAdmin = fire(new BlockBreakEvent(world.getBlockAt(3, 63, 3), alex));
        assertFalse(byAdmin.isCancelled());
    }

    @Test
    void newbieProtectionHoldsAndSurvivesARestart() throws Exception {
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        // Both players just joined, so the hit from Bob is cancelled by newbie protection.
        EntityDamageByEntityEvent hit = fire(new EntityDamageByEntityEvent(bob, alex, 4));
        assertTrue(hit.isCancelled());

        restart();
        alex = server.join("Alex");
        bob = server.join("Bob");
        assertTrue(fire(new EntityDamageByEntityEvent(bob, alex, 4)).isCancelled(), "protection lost over the restart");
    }

    @Test
    void warpsAreSetShownVisitedAndDeleted() {
        Player alex = server.join("Alex");
        alex.teleport(at(-30, 20));
        run(alex, "setwarp farm");
        Player bob = server.join("Bob");
        run(bob, "warps");
        assertEquals("§6Player Warps", bob.getOpenInventory().getTitle());
        // A click in the warp menu is cancelled and teleports Bob to Alex's warp at x -30.
        assertTrue(click(bob, 0, ClickType.LEFT).isCancelled());
        assertEquals(-30, bob.getLocation().getX());

        // Only the owner may delete a warp, so Bob's attempt is refused and Alex's clears the
        // list.
        assertTrue(run(bob, "delwarp farm").get(0).contains("keinen Warp"));
        run(alex, "delwarp farm");
        assertTrue(plugin.getWarpManager().getWarps().isEmpty());
    }

    @Test
    void setwarpKeepsTheNameRuleTheLimitButMayOverwriteAnOwnWarp() throws Exception {
        Player alex = server.join("Alex");
        assertTrue(run(alex, "setwarp old.mine").get(0).contains("Buchstaben"));
        run(alex, "setwarp a");
        run(alex, "setwarp b");
        run(alex, "setwarp c");
        // Three warps fill the limit, yet setting "a" again is allowed because it overwrites an
        // existing warp of Alex.
        assertTrue(run(alex, "setwarp d").get(0).contains("maximal 3"));
        assertTrue(run(alex, "setwarp a").get(0).contains("gesetzt"));

        // Owner and name may both hold '_': Al's warp ex_home and Al_ex's warp home stay apart.
        run(server.join("Al"), "setwarp ex_home");
        run(server.join("Al_ex"), "setwarp home");
        restart();
        // Alex's three warps plus one each from Al and Al_ex give 5; if the underscore were taken
        // as the owner/name boundary, two of them would merge.
        assertEquals(5, plugin.getWarpManager().getWarps().size());
    }

    @Test
    void backLeadsToTheGraveAfterADeath() {
        Player alex = server.join("Alex");
        // Before any death, back has nowhere to go.
        assertTrue(run(alex, "back").get(0).contains("keinen Todespunkt"));
        alex.teleport(at(70.5, 70.5));
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DIAMOND, 3)));
        fire(new PlayerDeathEvent(alex, drops, 0, "Alex starb"));
        alex.teleport(at(0, 0));
        run(alex, "back");
        // The death at x 70.5 is stored, so back returns Alex there.
        assertEquals(70.5, alex.getLocation().getX());
    }

    @Test
    void teleportsAndRequests() {
        Player admin = server.join("Admin");
        admin.setOp(true);
        Player alex = server.join("Alex");
        alex.teleport(at(10, 10));
        run(admin, "tp Alex");
        assertEquals(10, admin.getLocation().getX());
        admin.teleport(at(-5, -5));
        run(admin, "tphere Alex");
        assertEquals(-5, alex.getLocation().getX());

        Player bob = server.join("Bob");
        bob.teleport(at(55, 55));
        run(alex, "tpa Bob");
        run(bob, "tpdeny");
        // A denied request moves nobody, and it leaves no request that tpaccept could still take.
        assertEquals(-5, alex.getLocation().getX());
        assertTrue(run(bob, "tpaccept").get(0).contains("keine offene"));
        run(alex, "tpa Bob");
        run(bob, "tpaccept");
        // An accepted tpa moves the requester, Alex, to Bob at x 55.
        assertEquals(55, alex.getLocation().getX());
        assertTrue(run(alex, "tp Bob").get(0).contains("permission"));
    }

    @Test
    void forceSurvivalOnJoin() {
        Player alex = server.join("Alex");
        alex.setGameMode(GameMode.CREATIVE);
        // Rejoining after leaving in creative puts the same player object back into survival.
        server.quit(alex);
        server.join("Alex");
        assertEquals(GameMode.SURVIVAL, alex.getGameMode());
    }
}
