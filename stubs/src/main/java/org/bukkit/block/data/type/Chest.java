// Stand-in for Bukkit's Chest block data: the facing and which half of a double chest this is.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;

public class Chest extends BlockData {
    public enum Type { SINGLE, LEFT, RIGHT }

    private Type type = Type.SINGLE;
    private BlockFace facing = BlockFace.NORTH;

    public Chest(Material material) {
        super(material);
    }

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public BlockFace getFacing() { return facing; }
}
