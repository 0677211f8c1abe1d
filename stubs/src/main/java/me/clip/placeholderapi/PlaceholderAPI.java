// Stand-in for PlaceholderAPI: replaces the placeholders it has an expansion for (here only %player_name%) and leaves others as they are.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text == null ? null : text.replace("%player_name%", player.getName());
    }
}
