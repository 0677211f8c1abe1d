/*
 * Turns player actions into job rewards: breaking blocks pays farmer, miner or woodcutter, placing
 * pays builder, a player kill pays hunter and a fishing catch pays fischer. Each handler derives
 * an action key from a material or entity type name and passes it to reward. reward pays money
 * through the Vault economy and adds job XP only when the player has the job and the job defines
 * that key. Handlers run at MONITOR priority with ignoreCancelled, so only events still
 * uncancelled after other handlers earn anything.
 */
package de.velvator.survivalplus.jobs;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerFishEvent;

public class JobListener implements Listener {

    private final SurvivalPlus plugin;
    private final JobManager   jobManager;

    public JobListener(SurvivalPlus plugin, JobManager jobManager) {
        this.plugin     = plugin;
        this.jobManager = jobManager;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Blockabbau → Miner / Farmer / Holzfäller
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player   = event.getPlayer();
        Block  block    = event.getBlock();
        // The action key is the material's enum name, such as WHEAT or OAK_LOG, and pays only if
        // jobManager.hasAction accepts it for the job.
        String key      = block.getType().name();

        // ── Anbau → Farmer ──
        if (isCrop(block)) {
            // A crop that is not fully grown ends the handler without a reward, so crops never
            // fall through to the miner and woodcutter checks.
            if (!isFullyGrown(block)) return;
            reward(player, "farmer", key);
            return;
        }

        // ── Ernte von Pumpkin/Melon → Farmer ──
        if (key.equals("PUMPKIN") || key.equals("MELON")) {
            reward(player, "farmer", key);
            return;
        }

        // ── Bergbau → Miner  |  Holz → Holzfäller ──
        // (beide Jobs werden geprüft; reward() filtert automatisch ob Job aktiv ist)
        reward(player, "miner", key);
        // Both jobs are tried with the same key. A block defined as an action in both pays twice
        // to a player who holds both jobs, and a block defined in neither pays nothing.
        reward(player, "woodcutter", key);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Block platzieren → Builder
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        reward(event.getPlayer(), "builder", event.getBlock().getType().name());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Kill → Jäger
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Only deaths with a player killer count; the key is the entity type name, for example
        // ZOMBIE.
        if (!(entity.getKiller() instanceof Player)) return;
        reward(entity.getKiller(), "hunter", entity.getType().name());
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Angeln → Fischer
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only a successful catch of a dropped item counts, and the key is the caught item's
        // material, for example COD, not the entity type.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        if (!(event.getCaught() instanceof Item)) return;
        Item caughtItem = (Item) event.getCaught();
        String itemKey  = caughtItem.getItemStack().getType().name();
        reward(event.getPlayer(), "fischer", itemKey);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Reward-Logik: Geld + XP → Level-Up
    // ─────────────────────────────────────────────────────────────────────────

    private void reward(Player player, String jobId, String actionKey) {
        UUID uuid = player.getUniqueId();

        if (!jobManager.hasJob(uuid, jobId)) return;
        if (!jobManager.hasAction(jobId, actionKey)) return;

        // The level is read before XP is added, so both the payout and the level in the chat
        // message are from before any level-up this action causes.
        int level = jobManager.getLevel(uuid, jobId);

        // Geld gutschreiben
        double money = jobManager.getMoneyForAction(jobId, actionKey, level);
        if (money > 0) {
            Economy eco = plugin.getEconomy();
            // A missing economy only logs a warning, once per rewarded action, and XP is still
            // granted below.
            if (eco == null) {
                plugin.getLogger().warning("[Jobs] Economy = null! Vault installiert? Economy-Plugin aktiv?");
            } else {
                EconomyResponse response = eco.depositPlayer(player, money);
                if (response != null && response.transactionSuccess()) {
                    player.sendMessage(ChatColor.GREEN + "+" + String.format("%.2f", money) + " Coins "
                            + ChatColor.GRAY + "(" + jobManager.getJobDisplayName(jobId)
                            + " Lv." + level + ")");
                } else {
                    // A failed deposit or a null response is logged with its reason and the player
                    // gets no message; XP is awarded either way.
                    String reason = response != null ? response.errorMessage : "response=null";
                    plugin.getLogger().warning("[Jobs] depositPlayer fehlgeschlagen für "
                            + player.getName() + " | +" + money + " Coins | Grund: " + reason);
                }
            }
        }

        // XP hinzufügen + ggf. Level-Up
        int xp = jobManager.getXpForAction(jobId, actionKey);
        if (xp > 0) {
            // addXp reports whether a level was gained, and the new level is then read back for
            // the message.
            boolean leveledUp = jobManager.addXp(uuid, jobId, xp);
            if (leveledUp) {
                int newLevel = jobManager.getLevel(uuid, jobId);
                player.sendMessage(ChatColor.GOLD  + "⭐ " + ChatColor.YELLOW
                        + jobManager.getJobDisplayName(jobId) + ChatColor.GOLD
                        + " Level Up! → " + ChatColor.WHITE + "Level " + newLevel);
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Crop-Helfer
    // ─────────────────────────────────────────────────────────────────────────

    private boolean isCrop(Block block) {
        // Pumpkin and melon are not listed here; onBlockBreak treats them as a separate farmer
        // case with no growth check.
        switch (block.getType()) {
            case WHEAT: case POTATOES: case CARROTS:
            case BEETROOTS: case NETHER_WART: case COCOA:
            case SWEET_BERRY_BUSH:
                return true;
            default:
                return false;
        }
    }

    private boolean isFullyGrown(Block block) {
        // Block data that is not Ageable counts as fully grown; otherwise only the maximum age
        // passes, for example wheat at age 7 of 7.
        if (!(block.getBlockData() instanceof Ageable)) return true;
        Ageable ageable = (Ageable) block.getBlockData();
        return ageable.getAge() == ageable.getMaximumAge();
    }
}
