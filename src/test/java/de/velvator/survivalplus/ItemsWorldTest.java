/*
 * Checks item tools and world features: renaming, utility menus, sitting and riding, heads,
 * backpacks, repair and colour signs, tool upgrades, graves, loot chests, admin commands and the
 * timed item clear. Tests act through commands, fired events, clicks and ticks, then inspect
 * blocks, entities, inventories and messages. Config changes take effect through a save and a
 * reload or restart before the feature under test runs. Exact slot numbers, costs and tick counts
 * are asserted, so they pin down the plugin's defaults.
 */
package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.Openable;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.inventory.view.AnvilView;
import org.junit.jupiter.api.Test;

class ItemsWorldTest extends PluginTest {

    private World world() {
        return server.getWorld("world");
    }

    /**
     * Joins a player and makes them an operator so that permission checks pass.
     */
    private Player op(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    @Test
    void renameTrashWorkbenchAndAnvil() {
        Player alex = op("Alex");
        alex.getInventory().setItem(0, new ItemStack(Material.IRON_SWORD));
        // The & colour code in the new name becomes the § form on the item in hand.
        run(alex, "ir &6Klinge");
        assertEquals("§6Klinge", alex.getInventory().getItemInMainHand().getItemMeta().getDisplayName());
        run(alex, "trash");
        assertEquals("§4Mülleimer", alex.getOpenInventory().getTitle());
        run(alex, "workbench");
        assertTrue(alex.getOpenInventory().getTopInventory() instanceof CraftingInventory);
        run(alex, "anvil");
        assertTrue(alex.getOpenInventory() instanceof AnvilView);
    }

    @Test
    void sitStandUpRideAndHeads() {
        Player alex = op("Alex");
        run(alex, "sit");
        // Sitting mounts Alex on an armour stand, and a second sit is refused while he sits.
        assertTrue(alex.getVehicle() instanceof ArmorStand);
        assertTrue(run(alex, "sit").get(0).contains("sitzt bereits"));
        ArmorStand seat = (ArmorStand) alex.getVehicle();
        alex.leaveVehicle();
        // Leaving the seat removes the armour stand, after which sitting works again.
        assertTrue(seat.isDead());
        assertTrue(run(alex, "sit").get(0).contains("sitzt jetzt"));

        Player bob = server.join("Bob");
        alex.leaveVehicle();
        run(alex, "ride Bob");
        // ride makes Bob Alex's vehicle.
        assertEquals(bob, alex.getVehicle());

        run(alex, "head Bob");
        ItemStack head = alex.getInventory().getItem(1);
        assertEquals(Material.PLAYER_HEAD, head.getType());
        // The head is a player head whose owner is Bob.
        assertEquals("Bob", ((SkullMeta) head.getItemMeta()).getOwningPlayer().getName());

        bob.setKiller(alex);
        // Bob dies with Alex as his killer, which puts Bob's head among the drops.
        fire(new PlayerDeathEvent(bob, new ArrayList<>(), 0, "Bob starb"));
        // The head is one of the drops, which the grave takes in.
        assertTrue(((Chest) bob.getLocation().getBlock().getState()).getInventory().contains(Material.PLAYER_HEAD));
    }

    @Test
    void backpackRecipeOpensAndKeepsItsContents() throws Exception {
        // The backpack is a shaped recipe under the key "backpack" in the plugin's namespace, and
        // its result is the item handed out.
        ShapedRecipe recipe = server.getRecipe(new NamespacedKey(plugin, "backpack"));
        ItemStack backpack = recipe.getResult();
        assertEquals("§eRucksack", backpack.getItemMeta().getDisplayName());
        Player alex = server.join("Alex");
        alex.getInventory().setItem(0, backpack);
        // Right-clicking a block with the backpack in hand is cancelled and opens the backpack
        // instead.
        assertTrue(rightClick(alex, world().getBlockAt(0, 63, 0)).isCancelled());
        assertEquals("§eDein Rucksack", alex.getOpenInventory().getTitle());
        alex.getOpenInventory().getTopInventory().setItem(5, new ItemStack(Material.DIAMOND, 7));
        alex.closeInventory();

        restart();
        alex = server.join("Alex");
        alex.getInventory().setItem(0, backpack);
        rightClick(alex, world().getBlockAt(0, 63, 0));
        // The diamonds put into slot 5 before the restart are still there, so backpack contents
        // are saved to storage.
        assertEquals(new ItemStack(Material.DIAMOND, 7), alex.getOpenInventory().getTopInventory().getItem(5));
    }

    @Test
    void repairSignNeedsPermissionAndRepairsForItsPrice() {
        Block block = world().getBlockAt(60, 64, 60);
        Player alex = server.join("Alex");
        // Without permission the repair sign is cancelled, and written by an operator its first
        // line turns green.
        assertTrue(writeSign(alex, block, "[Repair]", "", "", "").isCancelled());
        writeSign(op("Admin"), block, "[Repair]", "", "", "");
        assertEquals("§2[Repair]", ((Sign) block.getState()).getLine(0));

        ItemStack pick = new ItemStack(Material.IRON_PICKAXE);
        Damageable meta = (Damageable) pick.getItemMeta();
        meta.setDamage(100);
        pick.setItemMeta(meta);
        alex.getInventory().setItem(0, pick);
        rightClick(alex, block);
        // A damaged pick with no gold is refused.
        assertTrue(lastMessage(alex).contains("nicht genug"));
        alex.getInventory().setItem(1, new ItemStack(Material.GOLD_INGOT, 6));
        rightClick(alex, block);
        assertEquals(0, ((Damageable) alex.getInventory().getItem(0).getItemMeta()).getDamage());
        // The repair resets damage to 0 and takes 5 of the 6 gold ingots, leaving 1.
        assertEquals(1, alex.getInventory().getItem(1).getAmount());
    }

    @Test
    void signColoursAreTranslated() {
        Block block = world().getBlockAt(61, 64, 60);
        writeSign(server.join("Alex"), block, "&aGrün", "&lFett", "", "");
        // Colour codes on signs are turned from & into §.
        assertEquals("§aGrün", ((Sign) block.getState()).getLine(0));
    }

    @Test
    void toolUpgradeIsCraftedTakenAndMultipliesDrops() {
        Player alex = server.join("Alex");
        run(alex, "workbench");
        CraftingInventory grid = (CraftingInventory) alex.getOpenInventory().getTopInventory();
        ItemStack[] matrix = new ItemStack[9];
        // Eight stacks of 3 iron ingots around a diamond pickaxe make the upgrade recipe.
        for (int i = 0; i < 9; i++) matrix[i] = new ItemStack(Material.IRON_INGOT, 3);
        matrix[4] = new ItemStack(Material.DIAMOND_PICKAXE);
        grid.setMatrix(matrix);
        fire(new PrepareItemCraftEvent(grid, alex.getOpenInventory(), false));
        assertNotNull(grid.getResult());
        assertTrue(click(alex, 0, ClickType.LEFT).isCancelled());
        assertNull(grid.getMatrix()[4]);
        // Taking the result is cancelled and handled by hand: the pickaxe is used up and slot 0
        // falls from 3 ingots to 1.
        assertEquals(1, grid.getMatrix()[0].getAmount());

        ItemStack tool = new ItemStack(Material.DIAMOND_PICKAXE);
        ItemMeta meta = tool.getItemMeta();
        // Marks the tool as upgraded to level 1 through the persistent data key tool_level.
        meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tool_level"), org.bukkit.persistence.PersistentDataType.INTEGER, 1);
        tool.setItemMeta(meta);
        alex.closeInventory();
        alex.getInventory().setItem(0, tool);
        Block stone = world().getBlockAt(300, 60, 300);
        assertFalse(breakBlock(alex, stone).isDropItems());
        // Breaking stone with the level-1 tool turns off normal drops and puts 3 item entities in
        // the world instead.
        assertEquals(3, world().getEntitiesByClass(Item.class).size());
        // Spawn protection cancels this break, so the upgrade drops nothing.
        assertTrue(breakBlock(alex, world().getBlockAt(2, 63, 2)).isCancelled());
        // The count stays at 3 after the cancelled break.
        assertEquals(3, world().getEntitiesByClass(Item.class).size());

        // A shift-click with a full inventory drops the upgraded tool.
        run(alex, "workbench");
        grid = (CraftingInventory) alex.getOpenInventory().getTopInventory();
        for (int i = 0; i < 9; i++) matrix[i] = new ItemStack(Material.IRON_INGOT, 3);
        matrix[4] = new ItemStack(Material.DIAMOND_PICKAXE);
        grid.setMatrix(matrix);
        fire(new PrepareItemCraftEvent(grid, alex.getOpenInventory(), false));
        for (int i = 0; i < 36; i++) alex.getInventory().setItem(i, new ItemStack(Material.STONE, 64));
        assertTrue(click(alex, 0, ClickType.SHIFT_LEFT).isCancelled());
        // The shift-click result cannot fit and is dropped as one pickaxe.
        assertEquals(1, dropped(Material.DIAMOND_PICKAXE));
    }

    /**
     * Counts armour stands that carry Alex's grave name, which marks a grave's name tag.
     */
    private long graveTags() {
        return world().getEntitiesByClass(ArmorStand.class).stream().filter(s -> "§cGrab von Alex".equals(s.getCustomName())).count();
    }

    @Test
    void graveHoldsTheDropsAndGoesWhenEmptiedBrokenOrAfterItsTime() {
        Player alex = server.join("Alex");
        alex.teleport(new Location(world(), 80.5, 64, 80.5));
        List<ItemStack> drops = new ArrayList<>(List.of(new ItemStack(Material.DIAMOND, 3)));
        fire(new PlayerDeathEvent(alex, drops, 0, "Alex starb"));
        Block grave = world().getBlockAt(80, 64, 80);
        assertEquals(Material.CHEST, grave.getType());
        assertTrue(((Chest) grave.getState()).getInventory().contains(Material.DIAMOND));
        // The grave chest forms at the death block, holds the diamonds and empties the event's
        // drop list so nothing lands on the ground.
        assertTrue(drops.isEmpty());
        assertEquals(1, graveTags());
        ((Chest) grave.getState()).getInventory().clear();
        tick(20);
        // Within 20 ticks of being emptied the chest turns to air and its name tag goes too.
        assertEquals(Material.AIR, grave.getType());
        assertEquals(0, graveTags());
        fire(new PlayerDeathEvent(alex, new ArrayList<>(List.of(new ItemStack(Material.STONE))), 0, "Alex starb"));
        breakBlock(alex, grave);
        tick(20);
        // Breaking a grave chest removes its tag as well.
        assertEquals(0, graveTags(), "the name tag outlives its broken chest");

        // Saving the config and reloading sets the grave lifetime to 2, after which 40 ticks, two
        // seconds at 20 ticks a second, are enough for it to vanish with a message to its owner.
        plugin.getConfig().set("graves.despawn-time", 2);
        plugin.saveConfig();
        plugin.reloadPlugin();
        fire(new PlayerDeathEvent(alex, new ArrayList<>(List.of(new ItemStack(Material.STONE))), 0, "Alex starb"));
        tick(40);
        assertEquals(Material.AIR, grave.getType());
        assertTrue(lastMessage(alex).contains("verschwunden"));
    }

    @Test
    void lootChestsSpawnAreListedVisitedLimitedAndGoWhenEmptied() throws Exception {
        // The loot limit of 1 per player only takes effect after a restart.
        plugin.getConfig().set("lootchest.max-loot-per-player", 1);
        plugin.saveConfig();
        restart();
        Player alex = op("Alex");
        tick(1);
        // One tick after joining, the operator gets a message about loot chests.
        assertTrue(lastMessage(alex).contains("Loot-Kisten"));
        List<Location> chests = new ArrayList<>();
        // Scans every column from -501 to 501 at height 64 and collects the chests standing there;
        // exactly 3 are expected.
        for (int x = -501; x <= 501; x++) {
            for (int z = -501; z <= 501; z++) {
                // the chests stand on the ground at y 64
                if (world().getBlockAt(x, 64, z).getType() == Material.CHEST) chests.add(new Location(world(), x, 64, z));
            }
        }
        assertEquals(3, chests.size());
        // The list has one line more than the number of chests, so 3 chests give 4 lines.
        assertEquals(4, run(alex, "lootchests").size());
        Location first = chests.get(0);
        run(alex, "tploot world " + first.getBlockX() + " 64 " + first.getBlockZ());
        // tploot puts Alex on the centre of the chest block, half a block past its corner.
        assertEquals(first.getBlockX() + 0.5, alex.getLocation().getX());
        // Coordinates with no loot chest are refused.
        assertTrue(run(alex, "tploot world 1 2 3").get(0).contains("Ungültige"));

        Chest chest = (Chest) first.getBlock().getState();
        alex.openInventory(chest.getInventory());
        chest.getInventory().clear();
        alex.closeInventory();
        // Emptying and closing the chest removes it and tells the player, and the list shrinks to
        // 3 lines.
        assertEquals(Material.AIR, first.getBlock().getType());
        assertTrue(lastMessage(alex).contains("geleert und entfernt"));
        assertEquals(3, run(alex, "lootchests").size());

        // Alex has used his limit of 1, so opening a second chest returns null with a limit
        // message.
        assertNull(alex.openInventory(((Chest) chests.get(1).getBlock().getState()).getInventory()));
        assertTrue(lastMessage(alex).contains("Loot-Limit"));
    }

    @Test
    void utilityCommands() {
        Player admin = op("Admin");
        Player alex = server.join("Alex");
        world().dropItem(alex.getLocation(), new ItemStack(Material.DIRT));
        world().dropItem(alex.getLocation(), new ItemStack(Material.STONE));
        // Both dropped items are removed and the count of 2 is reported.
        assertEquals("§a2 Items wurden entfernt.", run(admin, "clearitems").get(0));
        assertTrue(world().getEntitiesByClass(Item.class).isEmpty());

        Block door = world().getBlockAt(2, 64, 2);
        door.setType(Material.OAK_DOOR);
        ((Openable) door.getBlockData()).setOpen(true);
        run(admin, "closedoors");
        // closedoors shuts the open door near spawn.
        assertFalse(((Openable) door.getBlockData()).isOpen());

        run(admin, "clearchat");
        assertTrue(lastMessage(alex).contains("geleert"));
        // The chat is cleared by flooding it with more than 100 messages before the notice.
        assertTrue(alex.getMessages().size() > 100);

        alex.setHealth(3);
        run(admin, "heal Alex");
        assertEquals(20, alex.getHealth());
        run(admin, "gm 1 Alex");
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        run(admin, "night");
        assertEquals(13000, world().getTime());
        run(admin, "day");
        // night sets the time to 13000 and day to 1000.
        assertEquals(1000, world().getTime());
        run(admin, "inv Alex");
        // inv shows Alex's own inventory to the admin, slot for slot, and ec his ender chest.
        assertEquals(alex.getInventory().getItem(0), admin.getOpenInventory().getTopInventory().getItem(0));
        alex.getEnderChest().setItem(3, new ItemStack(Material.EMERALD));
        run(admin, "ec Alex");
        assertEquals(Material.EMERALD, admin.getOpenInventory().getTopInventory().getItem(3).getType());
        // Without the permission, gm is refused for Alex.
        assertTrue(run(alex, "gm 1").get(0).contains("permission"));
    }

    @Test
    void autoClearWarnsThenClears() {
        Player alex = server.join("Alex");
        world().dropItem(alex.getLocation(), new ItemStack(Material.DIRT));
        // 15 minutes at 20 ticks a second, 18000 ticks, bring the warning that clearing comes in
        // 10 seconds.
        tick(15 * 60 * 20);
        assertTrue(lastMessage(alex).contains("10 Sekunden"));
        // 200 more ticks, the 10 seconds, clear the one dropped item and report the count.
        tick(200);
        assertEquals("§c§l1 Items wurden automatisch gelöscht.", lastMessage(alex));
    }
}
