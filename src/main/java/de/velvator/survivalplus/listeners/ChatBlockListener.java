/*
 * Filters chat per recipient. Before a message goes out, each recipient who has blocked the sender
 * is removed from the event's recipient set, so only those players miss it.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.Manager.BlockManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Wer den Absender blockiert hat, bekommt dessen Chatnachrichten nicht.
 */
public class ChatBlockListener implements Listener {

    private final BlockManager blockManager;

    public ChatBlockListener(BlockManager blockManager) {
        this.blockManager = blockManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        // Argument order matters: the recipient comes first and the sender second. Swapped, the
        // sender's own block list would decide instead.
        event.getRecipients().removeIf(recipient -> blockManager.hasBlocked(recipient, event.getPlayer()));
    }
}
