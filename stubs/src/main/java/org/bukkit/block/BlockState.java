// Stand-in for Bukkit's BlockState: the state of a stand-in block, kept live with the block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }
    public Location getLocation() { return block.getLocation(); }
    public Material getType() { return block.getType(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }

    public boolean update() {
        return true;
    }

    public boolean update(boolean force) {
        return true;
    }
}
