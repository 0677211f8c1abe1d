package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.fun.FunChallenge;
import de.velvator.survivalplus.fun.FunChallengeManager;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Adds picked-up items to the shared, global progress of the active challenge. It is not tracked
 * per player.
 */
public class ChallengeCollectListener implements Listener {

    private final FunChallengeManager challengeManager;
    private final NamespacedKey droppedKey;

    public ChallengeCollectListener(FunChallengeManager challengeManager, NamespacedKey droppedKey) {
        this.challengeManager = challengeManager;
        this.droppedKey = droppedKey;
    }

    /**
     * Markiere Items, die ein Spieler wegwirft, sodass sie nicht gezählt werden,
     * wenn er sie wieder aufhebt.
     */
    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        ItemStack dropped = event.getItemDrop().getItemStack();
        ItemMeta meta = dropped.getItemMeta();
        if (meta != null) {
            // Only the presence of the key is checked on pickup, and the value 1 is never read.
            // The mark stays on the item, so a dropped stack never counts again for anyone.
            meta.getPersistentDataContainer().set(droppedKey, PersistentDataType.INTEGER, 1);
            dropped.setItemMeta(meta);
        }
    }

    /**
     * Beim Aufheben eines Items, das zur aktiven Challenge passt,
     * wird der globale Fortschritt erhöht.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerPickup(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();
        var item = event.getItem().getItemStack();

        // Ignoriere Items, die mit unserem Key markiert sind (gedropped):
        if (item.getItemMeta() != null) {
            ItemMeta meta = item.getItemMeta();
            if (meta.getPersistentDataContainer().has(droppedKey, PersistentDataType.INTEGER)) {
                return; // Nicht zählen, wird nur zurückgelegt
            }
        }

        FunChallenge activeChallenge = challengeManager.getActiveChallenge();
        if (activeChallenge == null)
            return; // kein Challenge aktiv

        // The challenge item is compared with the Material enum name, ignoring case, so "diamond"
        // matches DIAMOND. The challenge type is not checked here.
        if (!item.getType().name().equalsIgnoreCase(activeChallenge.getItem())) {
            return; // Item passt nicht
        }

        int currentProgress = challengeManager.getGlobalProgress(activeChallenge.getName());
        // What is picked up counts; what stays on the ground counts when it is picked up later.
        // Example: progress 60 plus a stack of 8 gives 68, which completes a goal of 64.
        currentProgress += item.getAmount() - event.getRemaining();
        challengeManager.setGlobalProgress(activeChallenge.getName(), currentProgress);

        // Only the player whose pickup crosses the goal gets the reward. Progress is reset after
        // the challenge is deactivated.
        if (currentProgress >= activeChallenge.getAmount()) {
            player.getServer().broadcastMessage("§aChallenge \"" + activeChallenge.getName() + "\" geschafft!");
            giveReward(player, activeChallenge.getReward());
            activeChallenge.setActive(false);
            challengeManager.resetProgress(activeChallenge.getName());
        } else {
            player.sendMessage(
                    "§eFortschritt: " + currentProgress + "/" + activeChallenge.getAmount() + " "
                            + activeChallenge.getItem());
        }
    }

    /**
     * Reward-Logik (Beispiel: DIAMOND,5).
     */
    private void giveReward(Player player, String reward) {
        // The reward format is "MATERIAL,amount", e.g. "DIAMOND,5" gives 5 diamonds. Anything
        // malformed, including " 5" with a space, gives nothing and shows no message.
        if (reward == null || reward.isEmpty())
            return;
        String[] parts = reward.split(",");
        if (parts.length != 2)
            return;

        String itemName = parts[0];
        int rewardAmount;
        try {
            rewardAmount = Integer.parseInt(parts[1]);
        } catch (NumberFormatException e) {
            return;
        }

        Material mat = Material.matchMaterial(itemName);
        if (mat == null)
            return;

        ItemStack rewardStack = new ItemStack(mat, rewardAmount);
        player.getInventory().addItem(rewardStack).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        player.sendMessage("§aDu hast deine Belohnung erhalten: " + rewardAmount + "x " + itemName);
    }
}
