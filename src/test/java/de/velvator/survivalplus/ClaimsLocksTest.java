/*
 * Drives claims, container and door locks, the command blocker and the command-block ban through a
 * test server. Players join, run commands, move and click, and the tests check cancelled flags and
 * chat replies. restart is called between steps to show that claims, trust, lock friends and
 * config changes survive it. claimSquare and doubleChest build the shared starting setups.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Chest;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ClaimsLocksTest extends PluginTest {

    /**
     * Every location in these tests uses the world named "world".
     */
    private World world() {
        return server.getWorld("world");
    }

    private Location at(double x, double z) {
        // y is fixed at 64. Block checks use 63 for the ground and 64 for blocks standing on it.
        return new Location(world(), x, 64, z);
    }

    /** Alex claims the square 100..110 x 100..110. */
    private Player claimSquare() {
        Player alex = server.join("Alex");
        // Mark 1 at block 100/100 and mark 2 at 110.5 (block 110) give a claim of 100..110 on both
        // axes, border included.
        alex.teleport(at(100, 100));
        run(alex, "claim mark 1");
        alex.teleport(at(110.5, 110.5));
        run(alex, "claim mark 2");
        // Fails early if claiming itself breaks, so the tests that build on this helper report the
        // right cause.
        assertTrue(run(alex, "claim").get(0).contains("Grundstück erstellt"));
        return alex;
    }

    private PlayerMoveEvent move(Player player, Location to) {
        PlayerMoveEvent event = fire(new PlayerMoveEvent(player, player.getLocation(), to));
        // Mirrors the server: the player moves only when no handler cancelled the move, so later
        // claim lookups see the real position.
        if (!event.isCancelled()) player.teleport(to);
        return event;
    }

    @Test
    void claimIsCreatedShownTrustedAndSurvivesARestart() throws Exception {
        Player alex = claimSquare();
        assertTrue(run(alex, "claim info").get(0).contains("Alex"));
        Player bob = server.join("Bob");
        Block inside = world().getBlockAt(105, 63, 105);
        // Bob is not trusted, so he is refused at block 105/105 for both breaking and placing.
        assertTrue(breakBlock(bob, inside).isCancelled());
        assertTrue(placeBlock(bob, world().getBlockAt(105, 64, 105), Material.DIRT).isCancelled());
        // x 111 is one block past the border and stays free to build.
        assertFalse(breakBlock(bob, world().getBlockAt(111, 63, 105)).isCancelled());
        run(alex, "claim trust Bob");

        restart();
        bob = server.join("Bob");
        // Trust persisted through the restart: Bob may now break the corner block 110/63/110.
        assertFalse(breakBlock(bob, world().getBlockAt(110, 63, 110)).isCancelled());
        alex = server.join("Alex");
        // Alex is placed inside the claim before running untrust and unclaim.
        alex.teleport(at(105, 105));
        run(alex, "claim untrust Bob");
        assertTrue(breakBlock(bob, world().getBlockAt(101, 63, 101)).isCancelled());
        run(alex, "claim unclaim");
        assertFalse(breakBlock(bob, world().getBlockAt(101, 63, 101)).isCancelled());
        restart();
        // After another restart, no claim covers the former center.
        assertNull(plugin.getClaim(at(105, 105)));
    }

    @Test
    void claimRefusesOverlapSizeAndMissingPoints() {
        claimSquare();
        Player bob = server.join("Bob");
        // A claim without both marks is refused.
        assertTrue(run(bob, "claim").get(0).contains("beide Punkte"));
        // Bob's corner at 110/110 touches Alex's corner, and with borders included that already
        // counts as overlap.
        bob.teleport(at(110, 110));
        run(bob, "claim mark 1");
        bob.teleport(at(120, 120));
        run(bob, "claim mark 2");
        assertTrue(run(bob, "claim").get(0).contains("überschneidet"));
        // 300..500 is 201 blocks per side, which is refused as too big.
        bob.teleport(at(300, 300));
        run(bob, "claim mark 1");
        bob.teleport(at(500, 500));
        run(bob, "claim mark 2");
        assertTrue(run(bob, "claim").get(0).contains("zu groß"));
        bob.teleport(at(1000, 1000));
        run(bob, "claim mark 1");
        // 66535 − 1000 + 1 = 65536 blocks per side. The size check must refuse this even though
        // the product wraps as an int.
        bob.teleport(at(66535, 66535));
        run(bob, "claim mark 2");
        assertTrue(run(bob, "claim").get(0).contains("zu groß"), "65536 x 65536 overflows to 0");
        bob.teleport(at(105, 105));
        // Only the owner may unclaim.
        assertTrue(run(bob, "claim unclaim").get(0).contains("nicht dein"));
    }

    @Test
    void enteringLeavingKickAndBan() {
        Player alex = claimSquare();
        Player bob = server.join("Bob");
        bob.teleport(at(90, 105));
        // Moving from x 90 to 105 triggers the entry message naming the owner, read from Bob's
        // last message.
        move(bob, at(105, 105));
        assertTrue(bob.getMessages().get(bob.getMessages().size() - 1).contains("betrittst das Grundstück von Alex"));
        // Banning first needs a permission. As an op, Bob gets past that check but is refused
        // because he does not own the claim he stands in.
        assertTrue(run(bob, "claim ban Alex").get(0).contains("Keine Berechtigung"));
        bob.setOp(true);
        assertTrue(run(bob, "claim ban Alex").get(0).contains("nicht Besitzer"));
        assertTrue(run(bob, "claim unban Alex").get(0).contains("nicht Besitzer"));
        bob.setOp(false);
        // Leaving the claim produces the leave message.
        move(bob, at(90, 105));
        assertTrue(bob.getMessages().get(bob.getMessages().size() - 1).contains("verlässt"));

        move(bob, at(101, 105));
        alex.teleport(at(105, 105));
        // A kick takes Bob out of the claim, so afterwards no claim covers his location.
        run(alex, "claim kick Bob");
        assertFalse(plugin.getClaim(bob.getLocation()) != null);

        // Alex is made op because banning needs the permission even for the owner.
        alex.setOp(true);
        run(alex, "claim ban Bob");
        // A banned player's move into the claim is cancelled and he stays outside. After unban,
        // the same move passes.
        assertTrue(move(bob, at(105, 105)).isCancelled());
        assertNull(plugin.getClaim(bob.getLocation()));
        run(alex, "claim unban Bob");
        assertFalse(move(bob, at(105, 105)).isCancelled());
    }

    @Test
    void monstersLeaveTheOwnerAloneInTheClaim() {
        Player alex = claimSquare();
        alex.teleport(at(105, 105));
        Monster zombie = world().spawn(at(107, 107), Monster.class);
        // A monster targeting the owner is cancelled inside his claim. At 150/150, outside the
        // claim, the same targeting passes.
        assertTrue(fire(new EntityTargetLivingEntityEvent(zombie, alex)).isCancelled());
        alex.teleport(at(150, 150));
        assertFalse(fire(new EntityTargetLivingEntityEvent(zombie, alex)).isCancelled());
    }

    /** A double chest at 20/21, 64, 20; its halves face north. */
    private Block doubleChest() {
        Block left = world().getBlockAt(20, 64, 20);
        Block right = world().getBlockAt(21, 64, 20);
        // Both blocks are set to CHEST and then typed LEFT and RIGHT to form one double chest
        // along x.
        left.setType(Material.CHEST);
        right.setType(Material.CHEST);
        ((Chest) left.getBlockData()).setType(Chest.Type.LEFT);
        ((Chest) right.getBlockData()).setType(Chest.Type.RIGHT);
        return left;
    }

    @Test
    void lockedChestRefusesStrangersAndLetsFriendsInAfterARestart() throws Exception {
        Block left = doubleChest();
        Block right = world().getBlockAt(21, 64, 20);
        Player alex = server.join("Alex");
        run(alex, "splock");
        // splock arms lock mode, and the next right-click locks that block. Locking one half also
        // covers the other, as Bob's click on the right half shows, while the owner still gets in.
        rightClick(alex, left);
        Player bob = server.join("Bob");
        assertTrue(rightClick(bob, right).isCancelled());
        assertTrue(breakBlock(bob, left).isCancelled());
        assertFalse(rightClick(alex, right).isCancelled());

        // A chest locked while single keeps its lock when a second half is added.
        Block single = world().getBlockAt(24, 64, 20);
        // Second case: a single chest is locked first, and its neighbour is added afterwards.
        single.setType(Material.CHEST);
        run(alex, "splock");
        rightClick(alex, single);
        Block added = world().getBlockAt(25, 64, 20);
        added.setType(Material.CHEST);
        ((Chest) single.getBlockData()).setType(Chest.Type.LEFT);
        ((Chest) added.getBlockData()).setType(Chest.Type.RIGHT);
        run(bob, "splock");
        // Bob tries to lock the new half for himself. Both halves still refuse him afterwards, so
        // Alex's lock extends to the added half.
        rightClick(bob, added);
        assertTrue(rightClick(bob, added).isCancelled());
        assertTrue(rightClick(bob, single).isCancelled());

        // Pitch 90 from y 66 looks straight down at the chest at 20/64/20.
        alex.teleport(new Location(world(), 20.5, 66, 20.5, 0, 90));
        run(alex, "sp friendadd Bob");
        restart();
        // The chest is rebuilt after the restart, and Bob's friend entry still opens it.
        doubleChest();
        bob = server.join("Bob");
        assertFalse(rightClick(bob, world().getBlockAt(20, 64, 20)).isCancelled());
        alex = server.join("Alex");
        alex.teleport(new Location(world(), 20.5, 66, 20.5, 0, 90));
        run(alex, "sp friendremove Bob");
        // An unknown player name gets exactly this one reply.
        assertEquals(List.of("§cSpieler nicht gefunden."), run(alex, "sp friendremove Zed"));
        // After friendremove, Bob is refused again.
        assertTrue(rightClick(bob, world().getBlockAt(20, 64, 20)).isCancelled());
        run(alex, "sp unlock");
        // A second unlock finds nothing locked.
        assertTrue(run(alex, "sp unlock").get(0).contains("nicht gesperrt"));
    }

    @Test
    void spLockModeTimesOutAndDoorsCountAsLockable() {
        Player alex = server.join("Alex");
        run(alex, "sp lock");
        // 600 ticks without a click end lock mode with an "abgelaufen" message.
        tick(600);
        assertTrue(alex.getMessages().get(alex.getMessages().size() - 1).contains("abgelaufen"));
        Block stone = world().getBlockAt(30, 63, 30);
        run(alex, "sp lock");
        // Stone cannot be locked, and the player is told so.
        rightClick(alex, stone);
        assertTrue(alex.getMessages().get(alex.getMessages().size() - 1).contains("nicht gesperrt werden"));
        Block door = world().getBlockAt(31, 64, 30);
        door.setType(Material.OAK_DOOR);
        run(alex, "sp lock");
        // Doors can be locked like chests.
        rightClick(alex, door);
        Player bob = server.join("Bob");
        assertTrue(rightClick(bob, door).isCancelled());

        Block plate = world().getBlockAt(33, 64, 30);
        plate.setType(Material.STONE_PRESSURE_PLATE);
        // A PHYSICAL interaction with the plate is cancelled for Bob and allowed for Alex.
        assertTrue(fire(new PlayerInteractEvent(bob, Action.PHYSICAL, null, plate, BlockFace.UP)).isCancelled());
        assertFalse(fire(new PlayerInteractEvent(alex, Action.PHYSICAL, null, plate, BlockFace.UP)).isCancelled());
        Block upperHalf = world().getBlockAt(31, 65, 30);
        upperHalf.setType(Material.OAK_DOOR);
        // The upper door half counts as part of the locked door: the redstone current is forced
        // from 15 to 0, and Bob's click and break are refused.
        assertEquals(0, fire(new BlockRedstoneEvent(upperHalf, 0, 15)).getNewCurrent());
        assertTrue(rightClick(bob, upperHalf).isCancelled());
        assertTrue(breakBlock(bob, upperHalf).isCancelled());
    }

    @Test
    void commandBlockerListsAndBlocksCommands() {
        Player admin = server.join("Admin");
        admin.setOp(true);
        // The op adds spawn to the blocked list, which shows it with a leading slash.
        run(admin, "sp cb add spawn");
        assertTrue(String.join("\n", run(admin, "sp cb list")).contains("/spawn"));
        Player alex = server.join("Alex");
        // A regular player gets exactly the blocked message.
        assertEquals(List.of("§cDieser Befehl ist blockiert!"), run(alex, "spawn"));
        // The namespaced form of the same command is blocked too.
        assertTrue(fire(new PlayerCommandPreprocessEvent(alex, "/survivalplus:spawn")).isCancelled());
        // Ops are not blocked.
        assertTrue(run(admin, "spawn").get(0).contains("Spawn teleportiert"));
        // Non-ops cannot edit the list.
        assertTrue(run(alex, "sp cb add home").get(0).contains("keine Berechtigung"));
        run(admin, "sp cb remove spawn");
        // After removal, the command works again for Alex.
        assertTrue(run(alex, "spawn").get(0).contains("Spawn teleportiert"));
    }

    @Test
    void disabledCommandBlocksAreTakenAwayAndCannotBePlaced() throws Exception {
        plugin.getConfig().set("blocks.command-blocks.enabled", false);
        // The config is saved and the server restarted, so the disabled setting applies for the
        // rest of the test.
        plugin.saveConfig();
        Player alex = server.join("Alex");
        alex.getInventory().addItem(new ItemStack(Material.COMMAND_BLOCK));
        restart();
        alex = server.join("Alex");
        Player admin = server.join("Admin");
        admin.setOp(true);
        alex.getInventory().addItem(new ItemStack(Material.COMMAND_BLOCK));
        // Within 20 ticks the command block is taken from Alex, and ops receive a message naming
        // Alex and Command-Block.
        tick(20);
        assertFalse(alex.getInventory().contains(Material.COMMAND_BLOCK));
        assertTrue(admin.getMessages().stream().anyMatch(m -> m.contains("Alex") && m.contains("Command-Block")));

        Item drop = world().dropItem(alex.getLocation(), new ItemStack(Material.COMMAND_BLOCK));
        // The server fires the event before the stack enters the inventory.
        fire(new EntityPickupItemEvent(alex, drop, 0));
        // The stack is added by hand after the event, and tick(1) gives the removal one tick to
        // run.
        alex.getInventory().addItem(drop.getItemStack());
        tick(1);
        assertFalse(alex.getInventory().contains(Material.COMMAND_BLOCK));
        // Placing a command block is refused.
        assertTrue(placeBlock(alex, world().getBlockAt(40, 64, 40), Material.COMMAND_BLOCK).isCancelled());
    }
}
