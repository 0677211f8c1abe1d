package de.velvator.survivalplus.listeners;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listener für das Werkzeug-Upgrade-System. Erlaubt das Upgraden von Werkzeugen
 * durch Crafting mit Upgrade-Materialien.
 */
public class ToolUpgradeListener implements Listener {

	private final JavaPlugin plugin;
	private final NamespacedKey levelKey;
	private final int maxLevel;
	private final Map<Integer, Material> levelMaterials = new HashMap<>();
	/**
	 * Each of the eight slots around the tool must hold at least this many of the required
	 * material. The same amount is taken from every slot, so one upgrade uses 8 × 2 = 16 items.
	 */
	private static final int REQUIRED_AMOUNT = 2;

	/**
	 * Erstellt eine neue Instanz des ToolUpgradeListeners.
	 * 
	 * @param plugin Die Hauptklasse des Plugins
	 */
	public ToolUpgradeListener(JavaPlugin plugin) {
		this.plugin = plugin;
		this.levelKey = new NamespacedKey(plugin, "tool_level");
		// Bounds both the config levels read below and every upgrade. Defaults to 5.
		this.maxLevel = plugin.getConfig().getInt("tool-upgrades.max-level", 5);

		// Upgrade-Materialien aus der Config laden
		for (int i = 1; i <= maxLevel; i++) {
			// Read from "tool-upgrades.levels.<n>.material". A level with no entry is left out of
			// the map, and any upgrade to that level is refused later.
			String matName = plugin.getConfig().getString("tool-upgrades.levels." + i + ".material");
			if (matName != null) {
				try {
					// Upper-casing lets the config write names in any case. An unknown name only
					// logs a warning, so that level is treated like a missing one.
					levelMaterials.put(i, Material.valueOf(matName.toUpperCase()));
				} catch (IllegalArgumentException e) {
					plugin.getLogger().warning("Ungültiges Material für Level " + i + ": " + matName);
				}
			}
		}
	}

	/**
	 * Wird aufgerufen, wenn ein Crafting-Vorgang vorbereitet wird. Prüft, ob ein
	 * gültiges Werkzeug-Upgrade vorhanden ist und setzt das Ergebnis entsprechend.
	 * 
	 * @param event Das PrepareItemCraftEvent
	 */
	@EventHandler
	public void onPrepareCraft(PrepareItemCraftEvent event) {
		// This only previews the result. The upgrade itself is granted in onInventoryClick, which
		// repeats every check below.
		if (!(event.getInventory() instanceof CraftingInventory))
			return;
		CraftingInventory inv = event.getInventory();
		ItemStack[] matrix = inv.getMatrix();
		// The player's own 2x2 grid has four slots and no centre. Index 4 is the centre of the 3x3
		// grid.
		if (matrix.length < 9)
			return;

		// Das Werkzeug in der Mitte des Crafting-Gitters
		ItemStack center = matrix[4];
		if (center == null || center.getType() == Material.AIR || !isUpgradeableTool(center.getType())
				|| isWoodTool(center.getType())) {
			return; // Kein gültiges Werkzeug
		}

		// Aktuelles Level des Werkzeugs ermitteln
		int currentLevel = getToolLevel(center);
		// Two caps apply: the global maxLevel and the per-material limit. Setting the result to
		// null also replaces anything the normal recipe lookup proposed for this grid.
		if (currentLevel >= maxLevel || currentLevel >= getMaxAllowedLevel(center.getType())) {
			inv.setResult(null);
			return;
		}

		// Benötigtes Material für das nächste Level prüfen
		Material requiredMat = levelMaterials.get(currentLevel + 1);
		// The next level needs a configured material. All eight outer slots must then hold it,
		// each with at least REQUIRED_AMOUNT; a single empty slot fails.
		if (requiredMat == null) {
			inv.setResult(null);
			return;
		}

		// Alle Slots außer dem Werkzeug prüfen
		boolean valid = IntStream.range(0, matrix.length).filter(j -> j != 4)
				.allMatch(j -> matrix[j] != null && matrix[j].getType() == requiredMat
						&& matrix[j].getAmount() >= REQUIRED_AMOUNT);

		// Nur wenn alle Anforderungen erfüllt sind, wird das Upgrade angeboten
		inv.setResult(valid ? createUpgradedTool(center, currentLevel + 1) : null);
	}

	/**
	 * Wird aufgerufen, wenn ein Klick im Inventar erfolgt. Führt das Upgrade aus,
	 * wenn die korrekten Materialien vorhanden sind und das Endresultat geklickt
	 * wird.
	 * 
	 * @param event Das InventoryClickEvent
	 */
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event) {
		if (!(event.getWhoClicked() instanceof Player))
			return;
		Player player = (Player) event.getWhoClicked();

		if (!(event.getView().getTopInventory() instanceof CraftingInventory))
			return;
		CraftingInventory inv = (CraftingInventory) event.getView().getTopInventory();

		// Nur Klicks auf den Ergebnisslot (Slot 0) verarbeiten
		if (event.getRawSlot() != 0)
			return;

		// Nur ausführen, wenn ein Ergebnis-Item vorhanden ist
		if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
			return;

		ItemStack[] matrix = inv.getMatrix();
		// 2x2-Crafting im Spielerinventar hat keinen mittleren Slot
		if (matrix.length < 9)
			return;
		ItemStack center = matrix[4];

		// Prüfen, ob ein gültiges Werkzeug vorhanden ist
		if (center == null || !isUpgradeableTool(center.getType()) || isWoodTool(center.getType())) {
			plugin.getLogger().fine("Kein Upgrade-Werkzeug in der Mitte: "
					+ (center != null ? center.getType() : "null"));
			return;
		}

		// Aktuelles Level prüfen
		int currentLevel = getToolLevel(center);
		// The click handler does not trust the shown result. It checks the grid again exactly as
		// onPrepareCraft does before anything is consumed.
		if (currentLevel >= maxLevel || currentLevel >= getMaxAllowedLevel(center.getType())) {
			plugin.getLogger().fine("Maximales Level erreicht für Werkzeug: " + center.getType());
			return;
		}

		// Benötigtes Material für das nächste Level prüfen
		Material requiredMat = levelMaterials.get(currentLevel + 1);
		if (requiredMat == null) {
			plugin.getLogger().fine("Kein Material für Level " + (currentLevel + 1));
			return;
		}

		// Alle Materialien im Crafting-Gitter prüfen
		for (int i = 0; i < matrix.length; i++) {
			if (i == 4)
				continue; // Werkzeug in der Mitte überspringen

			if (matrix[i] == null || matrix[i].getType() != requiredMat || matrix[i].getAmount() < REQUIRED_AMOUNT) {
				plugin.getLogger().fine("Ungültiges Material in Slot " + i + ": "
						+ (matrix[i] != null ? matrix[i].getType() : "null"));
				return;
			}
		}

		// Alle Bedingungen erfüllt - erstelle das upgrade Werkzeug
		plugin.getLogger()
				.info("Werkzeug-Upgrade für " + player.getName() + ": " + center.getType() + " auf Level " + (currentLevel + 1));

		// Event bearbeiten
		event.setCancelled(true);

		// Neues, upgradetes Werkzeug erstellen
		ItemStack result = createUpgradedTool(center, currentLevel + 1);

		// Item hinzufügen
		if (event.isShiftClick()) {
			// The click is cancelled, so the result is handed out by hand. A shift-click or an
			// occupied cursor sends it to the inventory, or to the ground when that is full;
			// otherwise it goes onto the cursor.
			player.getInventory().addItem(result).values()
					.forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
		} else if (event.getCursor() == null || event.getCursor().getType() == Material.AIR) {
			event.setCursor(result);
		} else {
			player.getInventory().addItem(result).values()
					.forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
		}

		// Alle Materialien im Crafting-Gitter anpassen
		for (int i = 0; i < matrix.length; i++) {
			// The centre tool is always consumed. Each other slot loses REQUIRED_AMOUNT, so 5
			// becomes 3 and 2 becomes empty.
			if (i == 4) {
				matrix[i] = null; // Altes Werkzeug entfernen
			} else if (matrix[i] != null) {
				int newAmount = matrix[i].getAmount() - REQUIRED_AMOUNT;
				if (newAmount <= 0) {
					matrix[i] = null;
				} else {
					matrix[i].setAmount(newAmount);
				}
			}
		}

		// Crafting-Matrix aktualisieren
		inv.setMatrix(matrix);
		// Cleared after the matrix update so the consumed grid shows no leftover result.
		inv.setResult(null);

		// Spieler-Inventar aktualisieren
		new BukkitRunnable() {
			@Override
			public void run() {
				// Runs two ticks later so the client is resynced with the grid and cursor changed
				// during the cancelled click.
				player.updateInventory();
			}
		}.runTaskLater(plugin, 2L);
	}

	/**
	 * Erhöht die Drops beim Abbau, wenn ein Werkzeug mit Upgrade-Level
	 * verwendet wird.
	 * 
	 * @param event Das BlockBreakEvent
	 */
	@EventHandler(ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		Player player = event.getPlayer();
		if (player.getGameMode() == GameMode.CREATIVE)
			return;

		ItemStack tool = player.getInventory().getItemInMainHand();
		if (tool == null || !isUpgradeableTool(tool.getType()) || isWoodTool(tool.getType())) {
			return; // Kein gültiges Werkzeug
		}

		int level = getToolLevel(tool);
		if (level <= 0)
			return; // Kein Upgrade

		// Drop-Multiplikator basierend auf Material
		int multiplier = getDropMultiplier(tool.getType());
		// The multiplier depends only on the material, not on the level; any level of 1 or more
		// counts. Example: a diamond tool on a block that drops 1 item spawns 3 copies. Iron
		// returns 1, so its drops stay untouched.
		if (multiplier > 1) {
			// Originale Drops entfernen
			event.setDropItems(false);

			// Block-Drops erhalten
			Collection<ItemStack> drops = event.getBlock().getDrops(tool, player);

			// Drops vervielfachen
			for (ItemStack drop : drops) {
				for (int i = 0; i < multiplier; i++) {
					event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), drop.clone());
				}
			}
		}

		// Haste-Effekt basierend auf Level
		int hasteLevel = Math.min(5, level);
		// 40 ticks is two seconds. The amplifier is level − 1, capped at 4. It is ambient and has
		// no particles.
		player.addPotionEffect(new PotionEffect(PotionEffectType.HASTE, 40,
				hasteLevel - 1, // 0-basierter Level
				true, false));

		// Sound-Effekt
		player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 0.4f, 1.6f);
	}

	/**
	 * Erstellt ein upgradetes Werkzeug basierend auf dem ursprünglichen Werkzeug
	 * und dem neuen Level.
	 * 
	 * @param baseTool Das ursprüngliche Werkzeug
	 * @param newLevel Das neue Level
	 * @return Das upgradete Werkzeug
	 */
	private ItemStack createUpgradedTool(ItemStack baseTool, int newLevel) {
		// The clone keeps the tool's damage and existing enchantments; only the level, efficiency,
		// fortune and lore are overwritten.
		ItemStack upgraded = baseTool.clone();
		ItemMeta meta = upgraded.getItemMeta();
		if (meta != null) {
			// Level in PersistentData speichern
			meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, newLevel);

			// Verbesserte Effektivität
			Enchantment eff = Enchantment.getByKey(NamespacedKey.minecraft("efficiency"));
			Enchantment fortune = Enchantment.getByKey(NamespacedKey.minecraft("fortune"));

			// The true flag lets the enchant bypass the normal level limits. Efficiency follows
			// the new level up to 5.
			if (eff != null)
				meta.addEnchant(eff, Math.min(5, newLevel), true);

			// Fortune für bestimmte Materialien
			int fLevel = getFortuneForMaterial(baseTool.getType());
			// Fortune depends only on the material, so every upgrade level of one tool gets the
			// same fortune.
			if (fLevel > 0 && fortune != null) {
				meta.addEnchant(fortune, fLevel, true);
			}

			// Beschreibung hinzufügen
			meta.setLore(Collections.singletonList("§7Upgrade-Level: §e" + newLevel));

			// setLore above replaced any earlier lore with the single level line.
			upgraded.setItemMeta(meta);
		}
		return upgraded;
	}

	/**
	 * Prüft, ob ein Material ein upgradefähiges Werkzeug ist.
	 * 
	 * @param mat Das zu prüfende Material
	 * @return true, wenn es ein upgradefähiges Werkzeug ist
	 */
	private boolean isUpgradeableTool(Material mat) {
		String n = mat.name();
		// "_PICKAXE" is checked separately because a pickaxe name does not end in "_AXE".
		return n.endsWith("_AXE") || n.endsWith("_PICKAXE") || n.endsWith("_SHOVEL") || n.endsWith("_HOE")
				|| n.endsWith("_SWORD");
	}

	/**
	 * Prüft, ob ein Material ein Holzwerkzeug ist.
	 * 
	 * @param mat Das zu prüfende Material
	 * @return true, wenn es ein Holzwerkzeug ist
	 */
	private boolean isWoodTool(Material mat) {
		return mat.name().startsWith("WOODEN");
	}

	/**
	 * Bestimmt das maximale Upgrade-Level basierend auf dem Material des Werkzeugs.
	 * 
	 * @param mat Das Material des Werkzeugs
	 * @return Das maximale Upgrade-Level
	 */
	private int getMaxAllowedLevel(Material mat) {
		// Iron and golden tools stop at 3, diamond and netherite at maxLevel. Everything else
		// returns 0, so stone tools never pass the "level below cap" check.
		String s = mat.name();
		if (s.startsWith("IRON"))
			return 3;
		if (s.startsWith("GOLDEN"))
			return 3;
		if (s.startsWith("DIAMOND"))
			return maxLevel;
		if (s.startsWith("NETHERITE"))
			return maxLevel;
		return 0;
	}

	/**
	 * Bestimmt die Fortune-Stufe, die einem Material hinzugefügt werden kann.
	 * 
	 * @param mat Das Material des Werkzeugs
	 * @return Die Fortune-Stufe oder 0, wenn keine hinzugefügt werden kann
	 */
	private int getFortuneForMaterial(Material mat) {
		String s = mat.name();
		if (s.startsWith("GOLDEN"))
			return 1;
		if (s.startsWith("DIAMOND"))
			return 2;
		if (s.startsWith("NETHERITE"))
			return 3;
		return 0;
	}

	/**
	 * Bestimmt den Multiplikator für Drops basierend auf dem Material des
	 * Werkzeugs.
	 * 
	 * @param mat Das Material des Werkzeugs
	 * @return Der Multiplikator für Drops
	 */
	private int getDropMultiplier(Material mat) {
		String s = mat.name();
		if (s.startsWith("GOLDEN"))
			return 2;
		if (s.startsWith("DIAMOND"))
			return 3;
		if (s.startsWith("NETHERITE"))
			return 6;
		return 1;
	}

	/**
	 * Ermittelt das aktuelle Upgrade-Level eines Werkzeugs aus den
	 * PersistentData.
	 * 
	 * @param item Das Werkzeug
	 * @return Das Upgrade-Level oder 0, wenn kein Level gespeichert ist
	 */
	private int getToolLevel(ItemStack item) {
		if (item == null || !item.hasItemMeta())
			return 0;

		// A tool without the key counts as level 0, i.e. never upgraded.
		Integer lvl = item.getItemMeta().getPersistentDataContainer().get(levelKey, PersistentDataType.INTEGER);

		return lvl != null ? lvl : 0;
	}
}
