/*
 * Passes join and quit events on to FriendCommand. On join, friends are notified first and the
 * last-online time is updated afterwards; on quit, only the last-online time is updated. All
 * friend state lives in FriendCommand.
 */
package de.velvator.survivalplus.listeners;

import de.velvator.survivalplus.commands.FriendCommand;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Benachrichtigt Freunde beim Join und merkt sich, wann ein Spieler zuletzt online war.
 */
public class PlayerJoinListener implements Listener {

    private final FriendCommand friendCommand;

    public PlayerJoinListener(FriendCommand friendCommand) {
        this.friendCommand = friendCommand;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        friendCommand.notifyFriendsOfJoin(event.getPlayer());
        friendCommand.updateLastOnline(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        friendCommand.updateLastOnline(event.getPlayer());
    }
}
