// Stand-in for Bukkit's Block: a position in a stand-in world with its type, block data and state.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type;
    private BlockData data;
    private BlockState state;

    public Block(World world, int x, int y, int z, Material type) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        setType(type);
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        String n = type.name();
        this.data = n.equals("CHEST") || n.equals("TRAPPED_CHEST") ? new org.bukkit.block.data.type.Chest(type)
                : List.of("WHEAT", "CARROTS", "POTATOES", "BEETROOTS", "NETHER_WART", "COCOA", "SWEET_BERRY_BUSH").contains(n) ? new Ageable(type, n.equals("COCOA") ? 2 : n.equals("WHEAT") || n.equals("CARROTS") || n.equals("POTATOES") ? 7 : 3)
                : n.contains("DOOR") ? new org.bukkit.block.data.Openable(type)
                : new BlockData(type);
        this.state = n.equals("CHEST") || n.equals("TRAPPED_CHEST") || n.equals("BARREL") ? new Chest(this)
                : n.endsWith("_SIGN") ? new Sign(this) : new BlockState(this);
    }

    public BlockData getBlockData() { return data; }
    public void setBlockData(BlockData data) { this.data = data; }
    /**
     * The same state object comes back on each call and follows the block live, while Bukkit hands
     * out a fresh snapshot each time.
     */
    public BlockState getState() { return state; }
    public boolean isEmpty() { return type == Material.AIR; }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(int dx, int dy, int dz) {
        return world.getBlockAt(x + dx, y + dy, z + dz);
    }

    public Block getRelative(BlockFace face) {
        return switch (face) {
            case NORTH -> getRelative(0, 0, -1);
            case SOUTH -> getRelative(0, 0, 1);
            case EAST -> getRelative(1, 0, 0);
            case WEST -> getRelative(-1, 0, 0);
            case UP -> getRelative(0, 1, 0);
            case DOWN -> getRelative(0, -1, 0);
        };
    }

    /** A plain block drops itself, when it is an item. */
    public Collection<ItemStack> getDrops(ItemStack tool, Player player) {
        // Tool and player are ignored and the block yields itself, while Bukkit follows the loot
        // table, so stone gives cobblestone.
        List<ItemStack> drops = new ArrayList<>();
        if (type.isItem()) drops.add(new ItemStack(type));
        return drops;
    }

    @Override
    public String toString() {
        return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + type + "}";
    }
}
