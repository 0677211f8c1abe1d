package de.velvator.survivalplus.tasks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Verwaltet die AFK-Status-Funktionalität für Spieler. Erkennt Inaktivität und
 * setzt AFK-Status, zeigt Bossbars an und kickt bei Bedarf.
 */
public class AFKManager {

	private final Plugin plugin;
	private final long afkAfterMillis;
	private final long kickAfterMillis;
	/**
	 * Checks are skipped for this long after join or any recorded activity.
	 */
	private final long joinGracePeriodMillis = 5000; // 5 Sekunden Gnadenfrist

	// Aktivitätsverfolgung
	private final Map<UUID, Long> lastActivity = new HashMap<>();
	private final Map<UUID, Long> joinTimes = new HashMap<>();
	private final Set<UUID> afkPlayers = new HashSet<>();

	// BossBar-Verwaltung
	private final Map<UUID, BossBar> bossBars = new WeakHashMap<>();
	private final Map<UUID, Integer> colorIndex = new HashMap<>();
	private final Map<UUID, BukkitRunnable> colorTasks = new HashMap<>();

	// Farbzyklus für die Bossbar
	private final List<BarColor> colorCycle = List.of(BarColor.RED, BarColor.YELLOW, BarColor.GREEN, BarColor.BLUE,
			BarColor.PURPLE, BarColor.PINK);

	/**
	 * Erstellt eine neue Instanz des AFKManagers.
	 * 
	 * @param plugin           Die Hauptklasse des Plugins
	 * @param afkAfterSeconds  Sekunden der Inaktivität, nach denen ein Spieler als
	 *                         AFK markiert wird
	 * @param kickAfterSeconds Sekunden der Inaktivität, nach denen ein Spieler
	 *                         gekickt wird (0 zum deaktivieren)
	 */
	public AFKManager(Plugin plugin, long afkAfterSeconds, long kickAfterSeconds) {
		this.plugin = plugin;
		// Seconds become milliseconds here. A kick time of 0 disables kicking.
		this.afkAfterMillis = afkAfterSeconds * 1000;
		this.kickAfterMillis = kickAfterSeconds * 1000;
	}

	/**
	 * Aktualisiert die Aktivitätszeit des Spielers. Entfernt AFK-Status, falls der
	 * Spieler vorher AFK war.
	 * 
	 * @param player Der Spieler
	 */
	public void updateActivity(Player player) {
		UUID uuid = player.getUniqueId();
		long now = System.currentTimeMillis();

		lastActivity.put(uuid, now);
		// This also refreshes the join time, so every activity restarts the five-second window in
		// which checks are skipped.
		joinTimes.put(uuid, now);

		// Entferne AFK-Status, falls vorhanden
		if (afkPlayers.remove(uuid)) {
			removeAFKBossBar(player);
			plugin.getLogger().fine("AFK-Status entfernt für " + player.getName());
		}
	}

	/**
	 * Setzt alle AFK-bezogenen Daten für einen Spieler zurück.
	 * 
	 * @param player Der Spieler
	 */
	public void reset(Player player) {
		UUID uuid = player.getUniqueId();
		lastActivity.remove(uuid);
		joinTimes.remove(uuid);
		afkPlayers.remove(uuid);
		removeAFKBossBar(player);
	}

	/**
	 * Prüft, ob ein Spieler aktuell AFK ist.
	 * 
	 * @param player Der zu prüfende Spieler
	 * @return true, wenn der Spieler AFK ist
	 */
	public boolean isAFK(Player player) {
		return afkPlayers.contains(player.getUniqueId());
	}

	/**
	 * Prüft den AFK-Status eines Spielers und führt entsprechende Aktionen durch.
	 * 
	 * @param player Der zu prüfende Spieler
	 */
	public void checkAFKStatus(Player player) {
		UUID uuid = player.getUniqueId();
		long currentTime = System.currentTimeMillis();

		// Während der Gnadenfrist nichts prüfen
		if (joinTimes.containsKey(uuid)
				&& (currentTime - joinTimes.get(uuid)) < joinGracePeriodMillis) {
			return;
		}

		// Kreative und Zuschauer-Modus haben keine AFK-Funktionalität
		if (player.getGameMode() == GameMode.CREATIVE || player.getGameMode() == GameMode.SPECTATOR) {
			return;
		}

		// Wenn noch keine Aktivität erfasst wurde, initialisieren
		if (!lastActivity.containsKey(uuid)) {
			// The first check for an unknown player only records the time and never marks them
			// AFK.
			lastActivity.put(uuid, currentTime);
			return;
		}

		// Prüfe auf Inaktivität
		long diff = currentTime - lastActivity.get(uuid);

		// AFK-Status setzen, wenn der Spieler inaktiv ist
		if (diff >= afkAfterMillis) {
			// add() is true only on the transition into AFK, so the bar is created once and not
			// rebuilt on every check.
			if (afkPlayers.add(uuid)) {
				showAFKBossBar(player, "§cDu bist AFK!");
			}

			// Spieler kicken, wenn die konfigurierte Kick-Zeit überschritten wurde
			if (kickAfterMillis > 0 && diff >= kickAfterMillis) {
				// The kick test sits inside the AFK branch. A kick time shorter than the AFK time
				// therefore takes effect only once the AFK time is reached.
				plugin.getLogger().info("Spieler " + player.getName() + " wird wegen AFK gekickt. "
						+ "Inaktiv seit: " + (diff / 1000) + " Sekunden");
				player.kickPlayer("§cDu wurdest wegen AFK gekickt.");
				// Only the bar is cleared here; the AFK flag and activity entries stay until
				// reset() is called.
				removeAFKBossBar(player);
			}
		} else {
			// Spieler wieder aktiv: AFK-Status entfernen
			if (afkPlayers.remove(uuid)) {
				removeAFKBossBar(player);
			}
		}
	}

	/**
	 * Zeigt eine animierte Bossbar für AFK-Spieler an. Die Bossbar ändert periodisch
	 * ihre Farbe.
	 * 
	 * @param player  Der Spieler
	 * @param message Die anzuzeigende Nachricht
	 */
	public void showAFKBossBar(Player player, String message) {
		UUID uuid = player.getUniqueId();

		// Bestehende Bossbar entfernen
		removeAFKBossBar(player);

		// Neue Bossbar erstellen
		BossBar bar = Bukkit.createBossBar(message, BarColor.YELLOW, BarStyle.SOLID, BarFlag.CREATE_FOG);

		bar.addPlayer(player);
		bar.setVisible(true);
		bossBars.put(uuid, bar);

		// Farbzyklus initialisieren
		colorIndex.put(uuid, 0);

		// Bestehende Farbänderungsaufgabe abbrechen, falls vorhanden
		if (colorTasks.containsKey(uuid)) {
			colorTasks.get(uuid).cancel();
			colorTasks.remove(uuid);
		}

		// Farbänderungsaufgabe starten
		BukkitRunnable task = new BukkitRunnable() {
			@Override
			public void run() {
				// The task stops itself once the bar has been removed from the map.
				BossBar activeBar = bossBars.get(uuid);

				// Abbrechen, wenn die Bossbar entfernt wurde
				if (activeBar == null) {
					cancel();
					colorTasks.remove(uuid);
					return;
				}

				// Nächste Farbe anwenden
				int index = colorIndex.getOrDefault(uuid, 0);
				activeBar.setColor(colorCycle.get(index));
				// The index wraps after the six colours: 0 to 5, then back to 0.
				colorIndex.put(uuid, (index + 1) % colorCycle.size());
			}
		};

		// Farbänderungsaufgabe alle Sekunde ausführen
		task.runTaskTimer(plugin, 0, 20);
		// The first colour is applied at once, then every 20 ticks. The previous task was already
		// cancelled by removeAFKBossBar.
		colorTasks.put(uuid, task);
	}

	/**
	 * Entfernt die AFK-Bossbar für einen Spieler.
	 * 
	 * @param player Der Spieler
	 */
	public void removeAFKBossBar(Player player) {
		UUID uuid = player.getUniqueId();

		// Farbänderungsaufgabe abbrechen
		if (colorTasks.containsKey(uuid)) {
			colorTasks.get(uuid).cancel();
			colorTasks.remove(uuid);
		}

		// Bossbar entfernen
		BossBar bar = bossBars.remove(uuid);
		if (bar != null) {
			// Detaches every viewer so the bar disappears from the client.
			bar.removeAll();
		}

		colorIndex.remove(uuid);
	}
}
