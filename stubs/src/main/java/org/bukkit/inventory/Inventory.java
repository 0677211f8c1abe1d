// Stand-in for Bukkit's Inventory: slots of item stacks with a holder, a type and a title.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        this(holder, InventoryType.CHEST, size, title);
    }

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public InventoryType getType() { return type; }
    public int getSize() { return contents.length; }

    /** The stand-in's own: the title an opened view of this inventory shows. */
    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        // Keeps the caller's stack object, so later changes to it show in the slot; Bukkit stores
        // a copy when an item is set.
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    public ItemStack[] getStorageContents() {
        return getContents();
    }

    public void clear() {
        java.util.Arrays.fill(contents, null);
    }

    /**
     * Adds the stacks to the storage slots, filling similar stacks up to 64 first; what does not fit is
     * returned by index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int storage = getStorageContents().length;
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int s = 0; s < storage && item.getAmount() > 0; s++) {
                if (contents[s] != null && contents[s].isSimilar(item) && contents[s].getAmount() < 64) {
                    // Every stack caps at 64 here, while Bukkit uses each material's own maximum,
                    // such as 16 for ender pearls; adding 20 pearls to an empty inventory gives
                    // one stack of 20 here but stacks of 16 and 4 in Bukkit.
                    int move = Math.min(64 - contents[s].getAmount(), item.getAmount());
                    contents[s].setAmount(contents[s].getAmount() + move);
                    item.setAmount(item.getAmount() - move);
                }
            }
            for (int s = 0; s < storage && item.getAmount() > 0; s++) {
                if (contents[s] == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(64, item.getAmount()));
                    contents[s] = put;
                    item.setAmount(item.getAmount() - put.getAmount());
                }
            }
            if (item.getAmount() > 0) left.put(i, item);
        }
        return left;
    }

    /** Takes the amounts of similar stacks away; what could not be taken is returned by index. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int toTake = items[i].getAmount();
            for (int s = 0; s < contents.length && toTake > 0; s++) {
                if (contents[s] != null && contents[s].isSimilar(items[i])) {
                    int take = Math.min(toTake, contents[s].getAmount());
                    contents[s].setAmount(contents[s].getAmount() - take);
                    if (contents[s].getAmount() == 0) contents[s] = null;
                    toTake -= take;
                }
            }
            if (toTake > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(toTake);
                left.put(i, rest);
            }
        }
        return left;
    }

    public boolean contains(Material material) {
        for (ItemStack s : contents) if (s != null && s.getType() == material) return true;
        return false;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack s : contents) if (s != null && s.isSimilar(item)) count += s.getAmount();
        return count >= amount;
    }

    public void remove(Material material) {
        for (int s = 0; s < contents.length; s++) if (contents[s] != null && contents[s].getType() == material) contents[s] = null;
    }

    public void remove(ItemStack item) {
        for (int s = 0; s < contents.length; s++) if (item.equals(contents[s])) contents[s] = null;
    }
}
