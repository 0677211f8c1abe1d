// Stand-in for Bukkit's Statistic.
package org.bukkit;

public enum Statistic {
    JUMP, WALK_ONE_CM
}
