// Stand-in for Bukkit's Player: a player held in memory by the stand-in server, who records what they receive.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> grants = new HashMap<>();
    private final Set<UUID> hidden = new HashSet<>();
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private String displayName, listName, listHeader = "", listFooter = "", kickReason;
    private boolean op, online, playedBefore;
    private int foodLevel = 20;
    private Scoreboard scoreboard;
    private final Spigot spigot = new Spigot();

    public Player(String name, UUID uuid) {
        super(EntityType.PLAYER);
        this.name = name;
        setUniqueId(uuid);
    }

    @Override public String getName() { return name; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public boolean isOnline() { return online; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public Server getServer() { return Bukkit.getServer(); }
    @Override public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public String getDisplayName() { return displayName == null ? name : displayName; }
    public void setDisplayName(String name) { this.displayName = name; }
    public String getPlayerListName() { return listName == null ? name : listName; }
    public void setPlayerListName(String name) { this.listName = name; }
    public void setFoodLevel(int level) { this.foodLevel = level; }
    public Scoreboard getScoreboard() { return scoreboard == null ? Bukkit.getScoreboardManager().getMainScoreboard() : scoreboard; }
    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    public int getStatistic(Statistic statistic) { return statistics.getOrDefault(statistic, 0); }
    public void updateInventory() { }
    public void playSound(Location location, Sound sound, float volume, float pitch) { }

    /** The stand-in server's own: marks the player online or offline. */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The stand-in server's own: marks the player as known, after a first join. */
    public void setPlayedBefore(boolean playedBefore) {
        this.playedBefore = playedBefore;
    }

    /** The stand-in server's own: the messages received, oldest first. */
    public List<String> getMessages() {
        return messages;
    }

    /** The stand-in server's own: the reason of the last kick, or null. */
    public String getKickReason() {
        return kickReason;
    }

    /** The stand-in server's own: the tab-list header and footer last set. */
    public String getPlayerListHeader() { return listHeader; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        org.bukkit.StandInServer.heard(name, message);
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean granted = grants.get(node);
        if (granted != null) return granted;
        Permission perm = Bukkit.getPluginManager().getPermission(node);
        return perm == null ? op : switch (perm.getDefault()) {
            case TRUE -> true;
            case FALSE -> false;
            case OP -> op;
            case NOT_OP -> !op;
        };
    }

    /** The stand-in server's own: grants or denies a permission, as a permissions plugin would. */
    public void setPermission(String node, boolean value) {
        grants.put(node, value);
    }

    public void kickPlayer(String reason) {
        kickReason = reason;
        ((org.bukkit.StandInServer) Bukkit.getServer()).quit(this);
    }

    public void setPlayerListHeaderFooter(String header, String footer) {
        this.listHeader = header;
        this.listFooter = footer;
    }

    public void hidePlayer(Plugin plugin, Player player) { hidden.add(player.getUniqueId()); }
    public void showPlayer(Plugin plugin, Player player) { hidden.remove(player.getUniqueId()); }
    public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    /** The block the player looks at within the range, found along the view of yaw and pitch from the eyes. */
    public Block getTargetBlockExact(int range) {
        Location eye = getLocation().add(0, 1.62, 0);
        double yaw = Math.toRadians(eye.getYaw()), pitch = Math.toRadians(eye.getPitch());
        double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
        for (double d = 0; d <= range; d += 0.05) {
            Block block = eye.clone().add(dx * d, dy * d, dz * d).getBlock();
            if (block.getType() != Material.AIR) return block;
        }
        return null;
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            Player.this.sendMessage(BaseComponent.toLegacyText(components));
        }
    }
}
