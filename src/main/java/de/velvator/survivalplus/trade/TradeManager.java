/*
 * Keeps the trade state between two players. A request is stored per receiver and sent as a
 * clickable chat message. Accepting it checks the stored sender and hands both players to
 * startTrade. startTrade builds a TradeSession, registers it as an event listener and maps both
 * players' UUIDs to it. endTrade is called back by the session when it finishes; it removes both
 * mappings and closes the session.
 */
package de.velvator.survivalplus.trade;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Verwaltet Handelsanfragen, Sessions und deren Lebenszyklus.
 */
public class TradeManager {

    private final SurvivalPlus plugin;
    /**
     * Each running session appears here twice, once under the sender's UUID and once under the
     * receiver's, so getTrade and isTrading find it from either side.
     */
    private final Map<UUID, TradeSession> activeTrades = new HashMap<>();
    /**
     * Holds one pending request per receiver, so a second request to the same receiver overwrites
     * the first sender.
     */
    private final Map<UUID, UUID> pendingRequests = new HashMap<>(); // receiver -> sender

    public TradeManager(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    // ----------------------------- Anfragen
    public void requestTrade(Player sender, Player target) {
        if (sender == null || target == null) return;

        // The busy check runs before the self-trade check, so a busy player who targets themselves
        // gets the already-trading message.
        if (isTrading(sender) || isTrading(target)) {
            sender.sendMessage(plugin.getLangConfig().getString("trade.already-trading", "§cEiner von euch ist bereits im Handel."));
            return;
        }
        if (sender.getUniqueId().equals(target.getUniqueId())) {
            sender.sendMessage(plugin.getLangConfig().getString("trade.with-yourself-not-allowed", "§cHandel mit dir selbst ist nicht erlaubt!"));
            return;
        }

        // The request is stored before any message is sent, so a failure while sending the message
        // does not lose it.
        pendingRequests.put(target.getUniqueId(), sender.getUniqueId());

        String requestText = plugin.getLangConfig().getString("trade.request-text", "%player% möchte mit dir handeln. Klicke hier, um anzunehmen!");
        requestText = requestText.replace("%player%", sender.getName());

        // Versuch Click-Event zu verwenden, Fallback: einfacher Text
        try {
            // The clicked text runs "/tradeaccept <sender>". If building or sending the component
            // throws anything, the catch sends the same text as plain chat with the command
            // appended.
            TextComponent message = new TextComponent(requestText);
            message.setColor(ChatColor.GREEN);
            message.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tradeaccept " + sender.getName()));
            target.spigot().sendMessage(message);
        } catch (Throwable t) {
            target.sendMessage(requestText + " (/tradeaccept " + sender.getName() + ")");
        }

        // Here %player% is filled with the target's name, unlike in the request text, where it is
        // the sender's name.
        sender.sendMessage(plugin.getLangConfig().getString("trade.request-sent", "§aHandelsanfrage an %player% gesendet.").replace("%player%", target.getName()));
    }

    public void acceptTrade(Player target, String requesterName) {
        if (target == null || requesterName == null) return;

        UUID pendingSenderUUID = pendingRequests.get(target.getUniqueId());
        // The typed name is compared case-insensitively with the current name of the stored UUID.
        // A name mismatch leaves the request in place.
        if (pendingSenderUUID == null || !requesterName.equalsIgnoreCase(Bukkit.getOfflinePlayer(pendingSenderUUID).getName())) {
            target.sendMessage(plugin.getLangConfig().getString("trade.no-pending-request", "§cKeine Handelsanfrage gefunden."));
            return;
        }

        Player sender = Bukkit.getPlayer(pendingSenderUUID);
        // A request whose sender has gone offline is discarded, so accepting again gives
        // no-pending-request.
        if (sender == null || !sender.isOnline()) {
            target.sendMessage(plugin.getLangConfig().getString("trade.player-not-online", "§cDieser Spieler ist nicht online!"));
            pendingRequests.remove(target.getUniqueId());
            return;
        }

        // The request is removed before the session starts, so a repeated accept cannot open a
        // second session.
        pendingRequests.remove(target.getUniqueId());
        startTrade(sender, target);
    }

    // ----------------------------- Session Start / Ende
    public void startTrade(Player sender, Player receiver) {
        // startTrade repeats the busy check because it can also be called directly, and only the
        // sender is told.
        if (isTrading(sender) || isTrading(receiver)) {
            sender.sendMessage(plugin.getLangConfig().getString("trade.already-trading", "§cEiner von euch ist bereits im Handel."));
            return;
        }

        TradeSession session = new TradeSession(plugin, sender, receiver, this);

        // Registriere Bukkit-Events für diese Session (InventoryClick/Close)
        Bukkit.getPluginManager().registerEvents(session, plugin);

        // Both mappings exist before openInventory, so any event fired while the inventories open
        // already finds the session.
        activeTrades.put(sender.getUniqueId(), session);
        activeTrades.put(receiver.getUniqueId(), session);

        session.openInventory();

        sender.sendMessage(plugin.getLangConfig().getString("trade.started-sender", "§aTrade gestartet mit %player%").replace("%player%", receiver.getName()));
        receiver.sendMessage(plugin.getLangConfig().getString("trade.started-receiver", "§a%player% hat dich zu einem Trade eingeladen.").replace("%player%", sender.getName()));
    }

    /**
     * Removes the mappings first; the session's closeInventory then marks it inactive and
     * unregisters its listener. Returning items is left to the caller.
     */
    public void endTrade(TradeSession session) {
        if (session == null) return;

        Player s = session.getSender();
        Player r = session.getReceiver();

        if (s != null) activeTrades.remove(s.getUniqueId());
        if (r != null) activeTrades.remove(r.getUniqueId());

        // Sicherstellen, dass Inventories geschlossen werden
        session.closeInventory();
    }

    public TradeSession getTrade(Player player) {
        if (player == null) return null;
        return activeTrades.get(player.getUniqueId());
    }

    public boolean isTrading(Player player) {
        if (player == null) return false;
        return activeTrades.containsKey(player.getUniqueId());
    }

}
