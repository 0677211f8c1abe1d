/*
 * Runs one trade as a single 54-slot inventory that both players view at the same time. Slots
 * 0..17 belong to the sender and 18..35 to the receiver; clicks, shift-clicks and drags are
 * limited to a player's own half, and any change to the offer clears both confirmations. Slot 45
 * cancels the trade. Clicking slot 53 while the partner has already confirmed runs executeTrade,
 * which swaps the two halves. Cancelling, closing and completing all end in TradeManager.endTrade,
 * which calls closeInventory; that clears the active flag, so every handler, including the delayed
 * close task, ignores later events.
 */
package de.velvator.survivalplus.trade;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Trade-Session:
 * - Inventory layout: 54 slots (6 rows).
 *   - sender slots: 0..17  (18 slots)
 *   - receiver slots: 18..35 (18 slots)
 *   - separator: 36..44 (gray glass) - locked
 *   - status: 40 (book)
 *   - cancel: 45 (red)
 *   - confirm: 53
 *
 * - Bestätigungen werden zurückgesetzt, wenn nach einer Bestätigung am Angebot etwas geändert wird.
 * - Fälle: Spieler schließt das GUI (normal) -> Items zurückgeben, Abbruch-Nachricht.
 * - Bestätigt ein Spieler, während der Partner schon bestätigt hat -> executeTrade() überträgt die Items.
 */
public class TradeSession implements Listener {

    private final SurvivalPlus plugin;
    private final TradeManager tradeManager;

    private final Player sender;
    private final Player receiver;

    private final Inventory tradeInv;

    /**
     * These two flags drive the confirm button and the status book. Whenever a player changes
     * items in their half, both flags are cleared together.
     */
    private boolean senderConfirmed = false;
    private boolean receiverConfirmed = false;

    /**
     * Becomes false only in closeInventory. Every event handler and the delayed close task check
     * it first, so the session acts on at most one ending.
     */
    private boolean active = true;

    public TradeSession(SurvivalPlus plugin, Player sender, Player receiver, TradeManager tradeManager) {
        this.plugin = plugin;
        this.tradeManager = tradeManager;

        this.sender = sender;
        this.receiver = receiver;

        // Both players see the same title. %player% is filled with the receiver's name and %other%
        // with the sender's name.
        String title = plugin.getLangConfig().getString("trade.inventory-title", "Handel")
                .replace("%player%", this.receiver.getName())
                .replace("%other%", this.sender.getName());

        // Uses no holder and 54 slots, i.e. six rows of nine; the slot ranges used throughout this
        // class depend on this size.
        this.tradeInv = Bukkit.createInventory(null, 54, title);

        setupLayout();
    }

    // Setup GUI: separator, status and buttons
    private void setupLayout() {
        // separator row (36..44) as gray stained glass
        ItemStack glass = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta glassMeta = glass.getItemMeta();
        glassMeta.setDisplayName(" ");
        glass.setItemMeta(glassMeta);

        // Fills the nine slots 36..44.
        for (int i = 36; i < 45; i++) {
            tradeInv.setItem(i, glass);
        }

        // Runs after the glass loop, so the book replaces the glass pane at slot 40.
        updateStatusItem();
        updateButtons();
    }

    private void updateButtons() {
        ItemStack cancel = new ItemStack(Material.RED_CONCRETE);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(plugin.getLangConfig().getString("trade.cancel-button", "§cAbbrechen"));
        cancel.setItemMeta(cancelMeta);
        tradeInv.setItem(45, cancel);

        // Confirm button changes material depending on confirmations
        Material confirmMat = Material.LIME_CONCRETE;
        String confirmName = "§aBestätigen";
        // Maps the flags to the button: neither confirmed gives lime, exactly one gives yellow,
        // both give gold. With the current click flow, executeTrade runs before both flags are
        // ever set, so gold is not normally shown.
        if (senderConfirmed && receiverConfirmed) {
            confirmMat = Material.GOLD_BLOCK;
            confirmName = "§6Handel läuft...";
        } else if (senderConfirmed) {
            confirmMat = Material.YELLOW_CONCRETE;
            confirmName = "§eWarte auf Partner...";
        } else if (receiverConfirmed) {
            confirmMat = Material.YELLOW_CONCRETE;
            confirmName = "§eWarte auf Partner...";
        }
        ItemStack confirm = new ItemStack(confirmMat);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(confirmName);
        confirm.setItemMeta(confirmMeta);
        tradeInv.setItem(53, confirm);
    }

    private void updateStatusItem() {
        String statusText = "§eWarte auf Bestätigung...";

        // Names whichever single player has confirmed, so both viewers can see who is still
        // missing.
        if (senderConfirmed && !receiverConfirmed) {
            statusText = "§a" + sender.getName() + " §7hat bestätigt.";
        } else if (!senderConfirmed && receiverConfirmed) {
            statusText = "§a" + receiver.getName() + " §7hat bestätigt.";
        } else if (senderConfirmed && receiverConfirmed) {
            statusText = "§6Handel wird ausgeführt...";
        }

        ItemStack status = new ItemStack(Material.BOOK);
        ItemMeta statusMeta = status.getItemMeta();
        statusMeta.setDisplayName(statusText);
        status.setItemMeta(statusMeta);
        tradeInv.setItem(40, status);
    }

    public Player getSender() {
        return sender;
    }

    public Player getReceiver() {
        return receiver;
    }

    // ----------------------------- Inventory öffnen / schließen
    public void openInventory() {
        // Beide Spieler öffnen das gleiche Inventory (gemeinsames GUI)
        if (sender.isOnline()) sender.openInventory(tradeInv);
        // Both players open the same Inventory object, so an item placed by one shows up for the
        // other at once.
        if (receiver.isOnline()) receiver.openInventory(tradeInv);
    }

    public void closeInventory() {
        // The flag is cleared before the closeInventory calls below. The close events they fire
        // synchronously therefore return at once in onInventoryClose instead of returning items a
        // second time.
        active = false;

        // Schließe nur wenn Spieler dieses Inventory geöffnet haben
        if (sender.isOnline() && sender.getOpenInventory().getTopInventory() == tradeInv) {
            sender.closeInventory();
        }
        if (receiver.isOnline() && receiver.getOpenInventory().getTopInventory() == tradeInv) {
            receiver.closeInventory();
        }
        // Detaches this session from every event, so a finished session no longer receives events.
        HandlerList.unregisterAll(this);
    }

    // ----------------------------- Items zurückgeben (bei Abbruch / close)
    private void returnItems() {
        // Sender slots 0..17 and receiver slots 18..35
        for (int i = 0; i < 36; i++) {
            ItemStack item = tradeInv.getItem(i);
            if (item == null) continue;

            // Each item goes back to the half's owner, e.g. slot 20 goes to the receiver. The slot
            // is cleared right after, so a second call finds nothing to return.
            giveItem(i < 18 ? sender : receiver, item);
            tradeInv.setItem(i, null);
        }
    }

    // Was nicht ins Inventar passt oder wer offline ist, bekommt das Item vor die Füße gelegt
    private void giveItem(Player player, ItemStack item) {
        if (player.isOnline()) {
            // addItem returns the stacks that did not fit, and each of those is dropped at the
            // player's location. An offline player gets everything dropped where their entity last
            // was.
            player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
        } else {
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        }
    }

    // ----------------------------- Trade ausführen
    private void executeTrade() {
        // Move sender-placed items (slots 0..17) to receiver
        for (int i = 0; i < 18; i++) {
            // Slots are cleared after handing over, so the endTrade call below finds an empty
            // inventory.
            ItemStack item = tradeInv.getItem(i);
            if (item != null) {
                giveItem(receiver, item);
                tradeInv.setItem(i, null);
            }
        }

        // Move receiver-placed items (slots 18..35) to sender
        for (int i = 18; i < 36; i++) {
            ItemStack item = tradeInv.getItem(i);
            if (item != null) {
                giveItem(sender, item);
                tradeInv.setItem(i, null);
            }
        }

        String success = plugin.getLangConfig().getString("trade.success", "§aHandel erfolgreich abgeschlossen!");
        if (sender.isOnline()) sender.sendMessage(success);
        if (receiver.isOnline()) receiver.sendMessage(success);

        // Ends the session after both halves have been handed out and both players told.
        tradeManager.endTrade(this);
    }

    // ----------------------------- Events
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!active) return;
        // Only clicks by a player are handled, and p is bound here for the handlers below.
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (e.getClickedInventory() == null) return;

        if (e.getView().getTopInventory().equals(tradeInv)) {
            // Doppelklick sammelt Items aus dem gesamten GUI ein -> nicht erlaubt
            if (e.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                // A double-click collect could pull matching items out of any slot, including the
                // partner's half, so it is cancelled.
                e.setCancelled(true);
                return;
            }
            // Klick im eigenen Spielerinventar während der Handel offen ist
            if (!e.getClickedInventory().equals(tradeInv)) {
                // A click in the bottom inventory while this trade is on top goes to the
                // shift-click handler instead of the slot checks below.
                handleOwnInventoryClick(e, p);
                return;
            }
        }

        if (e.getClickedInventory().getSize() != 54) return;
        if (!e.getClickedInventory().equals(tradeInv)) return;

        // Nur erlaubte Slots: für sender 0..17 + buttons(45,53), für receiver 18..35 + 45,53
        if (p.getUniqueId().equals(sender.getUniqueId())) {
            handleSenderClick(e);
        } else if (p.getUniqueId().equals(receiver.getUniqueId())) {
            handleReceiverClick(e);
        }
    }

    // Shift-Klick aus dem Spielerinventar: nur in die eigenen Slots verschieben
    private void handleOwnInventoryClick(InventoryClickEvent e, Player p) {
        // Only a shift-click is intercepted. Other clicks in the player's own inventory go through
        // unchanged.
        if (e.getAction() != InventoryAction.MOVE_TO_OTHER_INVENTORY) return;
        e.setCancelled(true);

        // The first own slot is 0 for the sender and 18 for the receiver; -1 for anyone else stops
        // here.
        int first = getFirstOwnSlot(p);
        if (first < 0) return;

        ItemStack item = e.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) return;

        // Puts the whole stack into the first empty slot of the player's own 18, without merging
        // into partial stacks. If all 18 are full, the cancelled click moves nothing.
        for (int i = first; i < first + 18; i++) {
            if (tradeInv.getItem(i) == null) {
                tradeInv.setItem(i, item);
                e.setCurrentItem(null);
                resetConfirmations();
                // The click was cancelled and the slots were changed by hand, so the client is
                // resynced to show the item gone from the player's inventory.
                p.updateInventory();
                return;
            }
        }
    }

    private int getFirstOwnSlot(Player p) {
        if (p.getUniqueId().equals(sender.getUniqueId())) return 0;
        if (p.getUniqueId().equals(receiver.getUniqueId())) return 18;
        return -1;
    }

    private void resetConfirmations() {
        // Only redraws when a flag was actually set, so editing an unconfirmed offer does not
        // rebuild the buttons.
        if (senderConfirmed || receiverConfirmed) {
            senderConfirmed = false;
            receiverConfirmed = false;
            updateButtons();
            updateStatusItem();
        }
    }

    // Behandlung für "Sender" Klicks
    private void handleSenderClick(InventoryClickEvent e) {
        int slot = e.getSlot();

        // Abbrechen button
        if (slot == 45) {
            e.setCancelled(true);
            // Items zurückgeben und beide informieren
            returnItems();
            sender.sendMessage(plugin.getLangConfig().getString("trade.cancelled", "§cHandel abgebrochen."));
            if (receiver.isOnline()) receiver.sendMessage(plugin.getLangConfig().getString("trade.cancelled-partner", "§cHandel wurde abgebrochen."));
            tradeManager.endTrade(this);
            return;
        }

        // Confirm button
        if (slot == 53) {
            e.setCancelled(true);
            // If the partner has already confirmed, this click executes the trade at once without
            // setting the sender's own flag. Otherwise the flag toggles, so a second click
            // withdraws the confirmation.
            if (receiverConfirmed) {
                // wenn beide bestätigen -> ausführen
                executeTrade();
                return;
            }
            senderConfirmed = !senderConfirmed;
            sender.sendMessage(senderConfirmed ? plugin.getLangConfig().getString("trade.confirmed", "§aBestätigt!") : "§cBestätigung zurückgezogen.");
            updateButtons();
            updateStatusItem();
            return;
        }

        // Wenn Abstellen in Senders Slots (0..17) -> erlauben, aber reset confirmations
        if (slot >= 0 && slot <= 17) {
            // Wenn Spieler Items setzt/entfernt, werden die Bestätigungen zurückgesetzt
            if ((e.getCurrentItem() != null || e.getCursor() != null) && (senderConfirmed || receiverConfirmed)) {
                senderConfirmed = false;
                receiverConfirmed = false;
                updateButtons();
                updateStatusItem();
            }
            // nicht cancelled -> Aktion erlaubt
            return;
        }

        // Alles andere (slots 36..44 inkl. separator, receiver slots) -> blocken
        e.setCancelled(true);
    }

    // Behandlung für "Receiver" Klicks
    private void handleReceiverClick(InventoryClickEvent e) {
        int slot = e.getSlot();

        // Abbrechen button
        if (slot == 45) {
            e.setCancelled(true);
            returnItems();
            receiver.sendMessage(plugin.getLangConfig().getString("trade.cancelled", "§cHandel abgebrochen."));
            if (sender.isOnline()) sender.sendMessage(plugin.getLangConfig().getString("trade.cancelled-partner", "§cHandel wurde abgebrochen."));
            tradeManager.endTrade(this);
            return;
        }

        // Confirm button
        if (slot == 53) {
            e.setCancelled(true);
            // Mirrors the sender: if the sender has already confirmed, this click trades;
            // otherwise the receiver's flag toggles.
            if (senderConfirmed) {
                executeTrade();
                return;
            }
            receiverConfirmed = !receiverConfirmed;
            receiver.sendMessage(receiverConfirmed ? plugin.getLangConfig().getString("trade.confirmed", "§aBestätigt!") : "§cBestätigung zurückgezogen.");
            updateButtons();
            updateStatusItem();
            return;
        }

        // Wenn Abstellen in receiver slots (18..35) -> erlauben, aber reset confirmations
        if (slot >= 18 && slot <= 35) {
            if ((e.getCurrentItem() != null || e.getCursor() != null) && (senderConfirmed || receiverConfirmed)) {
                senderConfirmed = false;
                receiverConfirmed = false;
                updateButtons();
                updateStatusItem();
            }
            return;
        }

        // alles andere -> blocken
        e.setCancelled(true);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent e) {
        if (!active) return;
        if (!(e.getWhoClicked() instanceof Player p)) return;
        if (!e.getView().getTopInventory().equals(tradeInv)) return;

        int first = getFirstOwnSlot(p);
        boolean touchesTrade = false;
        // Raw slots below 54 lie in the trade inventory; higher ones are the player's own
        // inventory and are ignored. For the receiver (first 18), a drag that touches slot 17 or
        // 36 cancels the whole drag.
        for (int raw : e.getRawSlots()) {
            if (raw < tradeInv.getSize()) {
                if (first < 0 || raw < first || raw >= first + 18) {
                    e.setCancelled(true);
                    return;
                }
                touchesTrade = true;
            }
        }
        // Confirmations are cleared only if the drag placed something in the player's own half.
        if (touchesTrade) resetConfirmations();
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!active) return;
        if (!(e.getPlayer() instanceof Player p)) return;

        // Closes of other inventories are ignored, and so are viewers who are not one of the two
        // partners.
        if (!e.getInventory().equals(tradeInv)) return;

        // Nur reagieren, wenn es einer der Partner ist
        if (!p.getUniqueId().equals(sender.getUniqueId()) && !p.getUniqueId().equals(receiver.getUniqueId())) return;

        // Plugin-Scheduler: verzögere leicht, achte auf Aktiv-Status
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!active) return;
            // Items from both halves go back to their owners before endTrade closes the partner's
            // view. That close finds the session inactive and does nothing.
            returnItems();
            if (p.getUniqueId().equals(sender.getUniqueId())) {
                if (receiver.isOnline()) receiver.sendMessage("§cDer Partner hat den Handel abgebrochen.");
            } else {
                if (sender.isOnline()) sender.sendMessage("§cDer Partner hat den Handel abgebrochen.");
            }
            tradeManager.endTrade(this);
        }, 1L);
    }
}
