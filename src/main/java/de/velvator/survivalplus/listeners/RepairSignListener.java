package de.velvator.survivalplus.listeners;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class RepairSignListener implements Listener {

    /**
     * Both configs are read on every use, so price and currency changes take effect without
     * rebuilding the listener.
     */
    private final FileConfiguration config;
    private final FileConfiguration lang;

    public RepairSignListener(FileConfiguration config, FileConfiguration lang) {
        this.config = config;
        this.lang = lang;
    }

    // Lädt Nachrichten aus der Sprachkonfiguration mit Farbumwandlung
    private String msg(String key) {
        String raw = lang.getString(key, "&c[Missing lang key: " + key + "]");
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    // Lädt Nachrichten mit Platzhalter-Ersetzung (Paare: Platzhalter, Ersatz)
    private String msg(String key, String... replacements) {
        // A missing key yields a red placeholder naming the key instead of null.
        String raw = lang.getString(key, "&c[Missing lang key: " + key + "]");
        for (int i = 0; i < replacements.length - 1; i += 2) {
            raw = raw.replace(replacements[i], replacements[i + 1]);
        }
        return ChatColor.translateAlternateColorCodes('&', raw);
    }

    // Event: Sign-Erstellung
    @EventHandler
    public void onSignCreate(SignChangeEvent event) {
        Player player = event.getPlayer();
        // Matches what the player typed, ignoring case; on success the line is rewritten in dark
        // green so the sign is marked as a repair sign.
        if (event.getLine(0) != null && event.getLine(0).equalsIgnoreCase("[Repair]")) {
            if (player.hasPermission("survivalplus.createrepairsign")) {
                event.setLine(0, ChatColor.DARK_GREEN + "[Repair]");
                // Currency and price shown on the sign are copied from config at creation; a
                // repair charges whatever the config holds at click time.
                event.setLine(1, ChatColor.GRAY + config.getString("repair.currency"));
                event.setLine(2, ChatColor.GOLD + String.valueOf(config.getInt("repair.price")));
                player.sendMessage(msg("repair.sign_created"));
            } else {
                player.sendMessage(msg("repair.no_permission_create"));
                event.setCancelled(true);
            }
        }
    }

    // Event: Sign-Bearbeitung verhindern
    @EventHandler
    public void onSignEdit(SignChangeEvent event) {
        // Checks the text already stored in the block, not the submitted lines, so it catches
        // rewriting of an existing repair sign by a non-op.
        Block block = event.getBlock();
        if (block.getState() instanceof Sign sign) {
            String line0 = ChatColor.stripColor(sign.getLine(0));
            if (line0.equalsIgnoreCase("[Repair]") && !event.getPlayer().isOp()) {
                event.getPlayer().sendMessage(msg("repair.no_edit"));
                event.setCancelled(true);
            }
        }
    }

    // Event: Sign-Zerstörung verhindern
    @EventHandler
    public void onSignBreak(BlockBreakEvent event) {
        // Ops may break repair signs; for anyone else the break is cancelled.
        if (event.getBlock().getState() instanceof Sign sign) {
            String line0 = ChatColor.stripColor(sign.getLine(0));
            if (line0.equalsIgnoreCase("[Repair]") && !event.getPlayer().isOp()) {
                event.getPlayer().sendMessage(msg("repair.no_break"));
                event.setCancelled(true);
            }
        }
    }

    // Event: Klick auf Repair-Sign (ohne Berechtigungsprüfung)
    @EventHandler
    public void onSignClick(PlayerInteractEvent event) {
        // Only a right-click with the main hand repairs; the off-hand event would repeat it.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) return;
        if (event.getClickedBlock() == null) return;
        if (!(event.getClickedBlock().getState() instanceof Sign)) return;

        Sign sign = (Sign) event.getClickedBlock().getState();
        String line0 = ChatColor.stripColor(sign.getLine(0));
        if (!line0.equalsIgnoreCase("[Repair]")) return;

        Player player = event.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        // An item whose meta is not Damageable, including a null meta, cannot be repaired, and
        // nothing is charged.
        if (!(item.getItemMeta() instanceof Damageable meta)) {
            player.sendMessage(msg("repair.not_repairable"));
            return;
        }

        int currentDamage = meta.getDamage();
        // Damage 0 means full durability, so no payment is taken.
        if (currentDamage <= 0) {
            player.sendMessage(msg("repair.already_fully_repaired"));
            return;
        }

        // Defaults are 5 GOLD_INGOT when the keys are absent.
        String currencyType = config.getString("repair.currency", "GOLD_INGOT");
        int price = config.getInt("repair.price", 5);

        Material currencyMaterial;
        try {
            // Upper-casing lets a config value such as "gold_ingot" resolve; an unknown name ends
            // with invalid_currency.
            currencyMaterial = Material.valueOf(currencyType.toUpperCase());
        } catch (IllegalArgumentException e) {
            player.sendMessage(msg("repair.invalid_currency"));
            return;
        }

        // Even a valid material must be on the whitelist below, or the repair is refused.
        if (!isAllowedCurrency(currencyMaterial)) {
            player.sendMessage(msg("repair.invalid_currency"));
            return;
        }

        // containsAtLeast counts across all stacks, so 3 ingots plus 2 ingots in separate slots
        // satisfy a price of 5.
        if (!player.getInventory().containsAtLeast(new ItemStack(currencyMaterial), price)) {
            player.sendMessage(msg("repair.not_enough_currency", "%currency%", currencyType));
            return;
        }

        // Payment is taken before the item changes, and only after the balance check has passed.
        player.getInventory().removeItem(new ItemStack(currencyMaterial, price));
        // Damage is reset to 0 on the meta, and setItemMeta writes it back onto the held stack,
        // which is what makes the repair visible.
        meta.setDamage(0);
        item.setItemMeta(meta);

        player.sendMessage(msg("repair.success", "%price%", String.valueOf(price), "%currency%", currencyType));
    }

    // Whitelist fuer erlaubte Währungen
    private boolean isAllowedCurrency(Material mat) {
        // Only these seven materials are accepted as currency, whatever the config names.
        return switch (mat) {
            case GOLD_INGOT, IRON_INGOT, DIAMOND, NETHERITE_INGOT, COPPER_INGOT, EMERALD, LAPIS_LAZULI -> true;
            default -> false;
        };
    }
}
