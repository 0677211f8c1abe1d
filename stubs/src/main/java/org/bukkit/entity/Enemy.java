// Stand-in for Bukkit's Enemy: a mob that is hostile to players.
package org.bukkit.entity;

public interface Enemy {
}
