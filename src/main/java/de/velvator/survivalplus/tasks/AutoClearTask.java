package de.velvator.survivalplus.tasks;

import de.velvator.survivalplus.SurvivalPlus;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Item;

/**
 * Führt eine automatische Itemlöschung durch. Warnt Spieler 10
 * Sekunden vorher und meldet dann, wie viele Items gelöscht wurden.
 */
public class AutoClearTask implements Runnable {

	private final SurvivalPlus plugin;

	/**
	 * Erstellt eine neue AutoClearTask-Instanz.
	 * 
	 * @param plugin Die Hauptklasse des Plugins
	 */
	public AutoClearTask(SurvivalPlus plugin) {
		this.plugin = plugin;
	}

	/**
	 * Führt die automatische Itemlöschung durch. Sendet zuerst eine Warnung, wartet
	 * 10 Sekunden, und entfernt dann alle Items aus allen Welten.
	 */
	@Override
	public void run() {
		// Texts come from the language file with & colour codes. The built-in defaults apply when
		// a key is missing.
		FileConfiguration lang = plugin.getLangConfig();

		// Warnnachricht senden
		String warningMessage = ChatColor.translateAlternateColorCodes('&',
				lang.getString("autoclear.warning", "&e&lAchtung! &rIn 10 Sekunden werden alle Items gelöscht!"));
		Bukkit.broadcastMessage(warningMessage);

		// 10 Sekunden warten (200 Ticks), dann Items entfernen
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			int totalRemoved = 0;

			// Alle Items in allen Welten entfernen
			for (World world : Bukkit.getWorlds()) {
				for (Item item : world.getEntitiesByClass(Item.class)) {
					item.remove();
					// Counts Item entities, not item amounts; a stack of 64 counts as one.
					totalRemoved++;
				}
			}

			// Ergebnisnachricht senden
			String resultMessage = ChatColor.translateAlternateColorCodes('&',
					lang.getString("autoclear.cleared", "&c&l%count% Items wurden automatisch gelöscht."));
			// Replaced after colour translation, so the number keeps the surrounding colour.
			resultMessage = resultMessage.replace("%count%", String.valueOf(totalRemoved));
			Bukkit.broadcastMessage(resultMessage);

		}, 200L);
	}
}
