// Stand-in for Bukkit's BlockRedstoneEvent: the redstone current of a block changes.
package org.bukkit.event.block;

import org.bukkit.block.Block;

public class BlockRedstoneEvent extends BlockEvent {
    private int newCurrent;

    public BlockRedstoneEvent(Block block, int oldCurrent, int newCurrent) {
        super(block);
        this.newCurrent = newCurrent;
    }

    public int getNewCurrent() { return newCurrent; }
    public void setNewCurrent(int current) { this.newCurrent = current; }
}
