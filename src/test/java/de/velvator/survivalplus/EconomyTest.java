/*
 * Drives the plugin's money features end to end through a simulated server: balances, the /money
 * and /shop commands, sign shops and job payouts. Each test joins players, issues commands with
 * run, and reads replies and balances back. The inherited restart helper checks that balances
 * survive a reload. Every price and payout is pinned to an exact figure, so a change to a rate or
 * a multiplier shows up here first.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EconomyTest extends PluginTest {

    /**
     * Reads through the same economy object the first test asserts Vault hands out, so each
     * balance checked below is the one Vault clients would see.
     */
    private double balance(Player player) {
        return plugin.getEconomy().getBalance(player);
    }

    @Test
    void vaultGetsTheOwnEconomyAndWithoutVaultMoneyIsUnavailable() throws Exception {
        assertSame(plugin.getEconomy(), server.getServicesManager().getRegistration(Economy.class).getProvider());
        // After this restart, stop and start(false) sequence the plugin has no economy, so the
        // bare money command must answer with the unavailable text instead of a balance.
        restart();
        stop();
        start(false);
        Player alex = server.join("Alex");
        assertEquals("§cEconomy-System ist nicht verfügbar.", run(alex, "money").get(0));
    }

    @Test
    void moneyIsPaidSetAddedRemovedAndKeptOverARestart() throws Exception {
        Player admin = server.join("Admin");
        admin.setOp(true);
        Player alex = server.join("Alex");
        Player bob = server.join("Bob");
        run(admin, "money set Alex 100");
        // Alex starts at 100 and pays 30, which leaves 70 for him and 30 for Bob.
        run(alex, "money pay Bob 30");
        assertEquals(70, balance(alex));
        assertEquals(30, balance(bob));
        run(admin, "money add Bob 5");
        // Bob gains 5 and now holds 35, while Alex drops from 70 to 50.
        run(admin, "money remove Alex 20");
        assertEquals(50, balance(alex));
        assertTrue(run(admin, "money Alex").get(0).contains("50"));
        List<String> top = run(admin, "money top");
        assertTrue(top.get(1).contains("Alex") && top.get(2).contains("Bob"));
        assertTrue(run(alex, "money").get(0).contains("50"));

        // After the restart the balance is looked up again for a rejoined player, which proves it
        // was stored and not only held in memory.
        restart();
        alex = server.join("Alex");
        assertEquals(50, balance(alex));
    }

    @Test
    void payRefusesSelfOverdrawnNegativeAndNonNumbers() {
        Player alex = server.join("Alex");
        server.join("Bob");
        // Seeds the balance directly so that the refusals below start from a known 10.
        plugin.getBalanceManager().setBalance(alex.getUniqueId(), 10);
        assertTrue(run(alex, "money pay Alex 1").get(0).contains("nicht selbst"));
        assertTrue(run(alex, "money pay Bob 11").get(0).contains("Nicht genug Guthaben"));
        assertTrue(run(alex, "money pay Bob -1").get(0).contains("negativ"));
        assertTrue(run(alex, "money pay Bob zehn").get(0).contains("keine gültige Zahl"));
        // NaN parses as a double but must still be refused like a word.
        assertTrue(run(alex, "money pay Bob NaN").get(0).contains("keine gültige Zahl"));
        // Alex is not an operator, so set is refused before any amount is read.
        assertTrue(run(alex, "money set Bob 1").get(0).contains("keine Berechtigung"));
        // None of the refused commands moved any money.
        assertEquals(10, balance(alex));
    }

    @Test
    void shopBuysOnLeftAndSellsOnRightClick() {
        Player alex = server.join("Alex");
        plugin.getBalanceManager().setBalance(alex.getUniqueId(), 1000);
        run(alex, "shop");
        assertEquals("Shop", alex.getOpenInventory().getTitle());
        assertEquals(Material.DIAMOND, alex.getOpenInventory().getTopInventory().getItem(2).getType());
        // A left click on the diamond in slot 2 buys one at the base price of 100, taking 1000
        // down to 900.
        click(alex, 2, ClickType.LEFT);
        assertEquals(900, balance(alex));
        assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.DIAMOND), 1));
        // Buying pushes the price up, and the next sale is paid at this raised price.
        double raised = plugin.getShopManager().getCurrentPrice("diamond");
        assertTrue(raised > 100);

        run(alex, "shop");
        click(alex, 2, ClickType.RIGHT);
        assertFalse(alex.getInventory().contains(Material.DIAMOND));
        // Selling pays exactly the raised price and then lowers it again, so buying and selling
        // move the price in opposite directions.
        assertEquals(900 + raised, balance(alex), 0.001);
        assertTrue(plugin.getShopManager().getCurrentPrice("diamond") < raised);

        // A stack in his own inventory is not for sale.
        run(alex, "shop");
        alex.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 5));
        click(alex, 27, ClickType.LEFT);
        // The balance stays at its last value, so the click on slot 27 made no trade.
        assertEquals(900 + raised, balance(alex), 0.001);
        // What does not fit into a full inventory is dropped.
        for (int i = 0; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        click(alex, 2, ClickType.LEFT);
        // The bought diamond cannot enter 36 full stone stacks and lands as one dropped item
        // instead.
        assertEquals(1, dropped(Material.DIAMOND));
    }

    @Test
    void oneClickIsOneTradeHoweverOftenTheShopWasOpened() {
        Player alex = server.join("Alex");
        plugin.getBalanceManager().setBalance(alex.getUniqueId(), 1000);
        // Opening the shop three times, with a tick between each, must not stack up handlers that
        // would each charge for the same click.
        for (int i = 0; i < 3; i++) {
            run(alex, "shop");
            tick(1);
        }
        click(alex, 2, ClickType.LEFT);
        // Exactly one purchase of 100 is taken.
        assertEquals(900, balance(alex));
    }

    @Test
    void shopAddSellsToTheServerAndListsTheItem() {
        Player alex = server.join("Alex");
        alex.getInventory().addItem(new ItemStack(Material.COAL, 10));
        assertEquals(List.of("§cKeine Berechtigung!"), run(alex, "shop add coal 2 10"));
        alex.setOp(true);
        // Infinity counts as a price that is not positive.
        assertTrue(run(alex, "shop add coal Infinity 10").get(0).contains("positiv"));
        // Alex holds 10 coal, so offering 20 is refused.
        assertTrue(run(alex, "shop add coal 2 20").get(0).contains("nicht genug Items"));
        run(alex, "shop add coal 2 10");
        // Ten coal at 2 each pay Alex 20 and put 10 into the shop's stock.
        assertEquals(20, balance(alex));
        assertEquals(10, plugin.getShopManager().getStock("coal"));
    }

    @Test
    void signShopSellsItsItem() {
        World world = server.getWorld("world");
        Player admin = server.join("Admin");
        admin.setOp(true);
        Block sign = world.getBlockAt(50, 64, 50);
        // A sign shop written by a non-operator is cancelled, and the operator's identical sign
        // goes through.
        assertTrue(writeSign(server.join("Alex"), sign, "[Shop]", "bread", "4", "").isCancelled());
        assertFalse(writeSign(admin, sign, "[Shop]", "bread", "4", "").isCancelled());

        Player alex = server.join("Alex");
        plugin.getBalanceManager().setBalance(alex.getUniqueId(), 100);
        // The click is cancelled so that no normal sign interaction runs, and it yields 4 bread
        // for a total of 8, taking 100 down to 92.
        assertTrue(rightClick(alex, sign).isCancelled());
        assertTrue(alex.getInventory().containsAtLeast(new ItemStack(Material.BREAD), 4));
        assertEquals(92, balance(alex), 0.001);
        for (int i = 0; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        rightClick(alex, sign);
        // With no room left, all 4 bread are dropped.
        assertEquals(4, dropped(Material.BREAD));
    }

    @Test
    void jobsPayAndLevelForBreakingPlacingKillingAndFishing() {
        World world = server.getWorld("world");
        Player alex = server.join("Alex");
        run(alex, "job");
        assertTrue(alex.getOpenInventory().getTitle().contains("Jobs"));
        alex.closeInventory();
        run(alex, "job join miner");
        run(alex, "job join hunter");
        // Miner and hunter fill the limit of two jobs, so a third is refused.
        assertTrue(run(alex, "job join farmer").get(0).contains("maximal 2"));
        breakBlock(alex, world.getBlockAt(60, 60, 60));
        // Breaking the block already standing at 60,60,60 pays the miner 0.11.
        assertEquals(0.11, balance(alex), 0.001);
        for (int i = 0; i < 5; i++) {
            Block ore = world.getBlockAt(70 + i, 60, 70);
            ore.setType(Material.DIAMOND_ORE);
            breakBlock(alex, ore);
        }
        // Each diamond ore pays 11, so five of them add 55 to the first 0.11.
        assertEquals(0.11 + 5 * 11, balance(alex), 0.001);
        assertTrue(alex.getMessages().stream().anyMatch(m -> m.contains("Level Up")));
        // The five ores raise the miner job to level 2 and send a level-up message.
        assertEquals(2, plugin.getJobManager().getLevel(alex.getUniqueId(), "miner"));

        Monster zombie = world.spawn(alex.getLocation(), Monster.class);
        zombie.setKiller(alex);
        double before = balance(alex);
        // The zombie has Alex set as killer, so its death pays the hunter job 2.2.
        fire(new EntityDeathEvent(zombie, new ArrayList<>()));
        assertEquals(before + 2.2, balance(alex), 0.001);

        run(alex, "job leave hunter");
        run(alex, "job join farmer");
        before = balance(alex);
        Block wheat = world.getBlockAt(80, 64, 80);
        wheat.setType(Material.WHEAT);
        breakBlock(alex, wheat);
        // Freshly placed wheat is not ripe and pays nothing.
        assertEquals(before, balance(alex), 0.001);
        wheat.setType(Material.WHEAT);
        ((Ageable) wheat.getBlockData()).setAge(7);
        breakBlock(alex, wheat);
        // Wheat at age 7 is ripe and pays the farmer 1.1.
        assertEquals(before + 1.1, balance(alex), 0.001);
        assertTrue(String.join("\n", run(alex, "job myjobs")).contains("Farmer"));

        run(alex, "job leave miner");
        run(alex, "job join fischer");
        before = balance(alex);
        Item fish = world.dropItem(alex.getLocation(), new ItemStack(Material.SALMON));
        fire(new PlayerFishEvent(alex, fish, PlayerFishEvent.State.CAUGHT_FISH));
        // A caught salmon pays the fischer job 1.65.
        assertEquals(before + 1.65, balance(alex), 0.001);
        assertTrue(String.join("\n", run(alex, "job info fischer")).contains("Level"));
    }

    @Test
    void builderIsPaidForPlacing() {
        Player alex = server.join("Alex");
        run(alex, "job join builder");
        placeBlock(alex, server.getWorld("world").getBlockAt(90, 64, 90), Material.BRICKS);
        // Placing bricks pays the builder job 0.55.
        assertEquals(0.55, balance(alex), 0.001);
    }
}
