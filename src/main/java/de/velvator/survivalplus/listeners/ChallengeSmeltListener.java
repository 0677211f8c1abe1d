/*
 * Counts items taken out of a furnace toward the active COLLECT challenge held by the
 * FunChallengeManager, adding them to that challenge's global progress, which is stored under its
 * name. When the total reaches the challenge's amount, the handler broadcasts the completion,
 * gives the extracting player the reward parsed from an "ITEM,amount" string, deactivates the
 * challenge and resets its progress. Otherwise only the extracting player sees the current count.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.fun.FunChallenge;
import de.velvator.survivalplus.fun.FunChallengeManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.inventory.ItemStack;

public class ChallengeSmeltListener implements Listener {

    private final FunChallengeManager challengeManager;

    public ChallengeSmeltListener(FunChallengeManager challengeManager) {
        this.challengeManager = challengeManager;
    }

    @EventHandler
    public void onFurnaceExtract(FurnaceExtractEvent event) {
        Player player = event.getPlayer(); // Spieler, der Items aus dem Ofen entnimmt
        FunChallenge activeChallenge = challengeManager.getActiveChallenge();
        if (activeChallenge == null) {
            return;
        }

        // Nur COLLECT-Challenges zählen
        if (!"COLLECT".equalsIgnoreCase(activeChallenge.getType())) {
            return;
        }

        // Nur wenn der entnommene Typ das ist, was gesucht wird
        String requiredItem = activeChallenge.getItem(); // z. B. "IRON_INGOT"
        int requiredAmount = activeChallenge.getAmount();

        // The enum name, for example IRON_INGOT, is compared case-insensitively with the
        // configured item string, so "iron_ingot" also matches.
        String smeltedType = event.getItemType().name();
        if (!smeltedType.equalsIgnoreCase(requiredItem)) {
            return;
        }

        // Wie viele entnahm er?
        int collectedAmount = event.getItemAmount();

        // Bisherigen Fortschritt holen
        int current = challengeManager.getGlobalProgress(activeChallenge.getName());
        // Example: progress 60 plus 8 extracted ingots gives 68, which meets a goal of 64; the
        // surplus of 4 is not kept, because resetProgress runs on completion.
        int newTotal = current + collectedAmount;
        challengeManager.setGlobalProgress(activeChallenge.getName(), newTotal);

        // Check: Schon fertig?
        if (newTotal >= requiredAmount) {
            // fertig
            player.getServer().broadcastMessage("§aChallenge \"" + activeChallenge.getName() + "\" geschafft!");
            giveReward(player, activeChallenge.getReward());
            activeChallenge.setActive(false);
            challengeManager.resetProgress(activeChallenge.getName());
        } else {
            player.sendMessage("§eFortschritt: " + newTotal + "/" + requiredAmount + " " + requiredItem);
        }
    }

    private void giveReward(Player player, String reward) {
        // gleiche Logik, z.B. "DIAMOND,5" etc.
        if (reward == null || reward.isEmpty())
            return;

        // The reward must split into exactly two parts, so "DIAMOND,5" gives DIAMOND and 5. Any
        // other shape, a non-numeric count or an unknown material returns without a reward or a
        // message.
        String[] split = reward.split(",");
        if (split.length != 2)
            return;

        String itemName = split[0];
        int amount;
        try {
            amount = Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return;
        }

        Material mat = Material.matchMaterial(itemName);
        if (mat == null)
            return;

        ItemStack stack = new ItemStack(mat, amount);
        player.getInventory().addItem(stack);
        player.sendMessage("§aDu hast deine Belohnung erhalten: " + amount + "x " + itemName);
    }
}
