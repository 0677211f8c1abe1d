/*
 * Builds a per-player chest menu for jobs with three screens: an overview of every job, a detail
 * screen for one job, and a yes/no confirmation for joining or leaving. The constructor registers
 * the instance as an event listener and opens the overview. Clicks are then routed by the open
 * view's title, so the title constants are the only record of which screen is showing.
 * currentJobId carries the job picked on the overview into the detail and confirmation screens.
 * Each open method raises transitioning around openInventory, so replacing one menu with another
 * keeps the listener; a real close unregisters it.
 */
package de.velvator.survivalplus.jobs;

import de.velvator.survivalplus.SurvivalPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI-Menü für Jobs. Navigation:
 * <pre>
 * Übersicht → Job-Detail → Bestätigung → zurück zur Übersicht
 * </pre>
 */
public class JobGui implements Listener {

    // ── Inventar-Titel (dienen gleichzeitig als Zustandserkennung) ───────────
    private static final String TITLE_OVERVIEW      = ChatColor.DARK_AQUA + "✦ " + ChatColor.WHITE + "Jobs" + ChatColor.DARK_AQUA + " ✦";
    private static final String TITLE_DETAIL         = ChatColor.DARK_AQUA + "✦ " + ChatColor.WHITE + "Job-Info" + ChatColor.DARK_AQUA + " ✦";
    /**
     * The two confirmation titles must stay distinct, because the click handler tells join from
     * leave only by which of them is showing, and isOurGui accepts exactly these four strings.
     */
    private static final String TITLE_CONFIRM_JOIN  = ChatColor.DARK_GREEN + "Job annehmen?";
    private static final String TITLE_CONFIRM_LEAVE = ChatColor.DARK_RED   + "Job kündigen?";

    private final SurvivalPlus plugin;
    private final JobManager   jobManager;
    /**
     * The one player this menu belongs to; every registered JobGui receives every inventory event,
     * so both handlers drop events from anyone else.
     */
    private final Player       player;

    /** Zuletzt in der Detail-Ansicht geöffneter Job. */
    private String currentJobId    = null;
    /**
     * True only while an open method builds and opens a menu; openInventory closes the current
     * view and raises its close event during the call, and onInventoryClose must not unregister
     * for that.
     */
    private boolean transitioning  = false; // verhindert unregisterAll beim internen Öffnen/Schließen

    // ─────────────────────────────────────────────────────────────────────────
    // Konstruktor & Öffnen
    // ─────────────────────────────────────────────────────────────────────────

    public JobGui(SurvivalPlus plugin, Player player, JobManager jobManager) {
        this.plugin     = plugin;
        this.player     = player;
        this.jobManager = jobManager;
        // Registration comes before openOverview so that the first click on the overview already
        // reaches onInventoryClick.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        openOverview();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Übersicht
    // ─────────────────────────────────────────────────────────────────────────

    private void openOverview() {
        transitioning = true;
        Inventory inv = Bukkit.createInventory(null, 27, TITLE_OVERVIEW);
        fillBorder(inv);

        List<String> jobIds = new ArrayList<>(jobManager.getJobIds());
        // Job items go into the inner middle row, slots 10 to 16; for example, 3 jobs land in 12,
        // 13 and 14, and jobs beyond the seventh are not shown because the loop stops at
        // slots.length.
        int[] slots = centeredSlots(jobIds.size(), 10, 16);

        for (int i = 0; i < jobIds.size() && i < slots.length; i++) {
            inv.setItem(slots[i], buildOverviewItem(jobIds.get(i)));
        }

        int active = jobManager.getPlayerJobs(player.getUniqueId()).size();
        // Slot 22 is the middle of the bottom row, so this summary item replaces a border pane
        // placed by fillBorder.
        inv.setItem(22, buildSimpleItem(
                Material.PAPER,
                ChatColor.GRAY + "Aktive Jobs: " + ChatColor.WHITE + active + ChatColor.GRAY + " / " + jobManager.getMaxJobs(),
                ChatColor.DARK_GRAY + "Klicke einen Job für Details."));

        player.openInventory(inv);
        transitioning = false;
    }

    private ItemStack buildOverviewItem(String jobId) {
        boolean hasJob = jobManager.hasJob(player.getUniqueId(), jobId);
        int level      = jobManager.getLevel(player.getUniqueId(), jobId);
        ItemStack item = new ItemStack(iconFor(jobId));
        ItemMeta meta  = item.getItemMeta();

        // Active jobs get a green name and show their level, inactive ones a yellow name;
        // onInventoryClick finds the job from this name text once the color codes are stripped.
        meta.setDisplayName((hasJob ? ChatColor.GREEN : ChatColor.YELLOW) + "" + ChatColor.BOLD
                + jobManager.getJobDisplayName(jobId));

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + jobManager.getJobDescription(jobId));
        lore.add("");
        if (hasJob) {
            lore.add(ChatColor.GREEN + "✔ Aktiv  " + ChatColor.GRAY + "│  " + ChatColor.WHITE + "Level " + ChatColor.AQUA + level);
        } else {
            lore.add(ChatColor.GRAY + "Noch nicht aktiv");
        }
        lore.add("");
        lore.add(ChatColor.DARK_GRAY + "» Klicken für Details");

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Job-Detail
    // ─────────────────────────────────────────────────────────────────────────

    private void openDetail(String jobId) {
        transitioning   = true;
        // currentJobId is set here and never cleared, so the confirmation screen and its No button
        // both reuse the job last opened in detail.
        currentJobId    = jobId;

        Inventory inv   = Bukkit.createInventory(null, 27, TITLE_DETAIL);
        fillBorder(inv);

        boolean hasJob  = jobManager.hasJob(player.getUniqueId(), jobId);
        int level        = jobManager.getLevel(player.getUniqueId(), jobId);
        int xp           = jobManager.getXp(player.getUniqueId(), jobId);
        // The requirement is looked up for the player's current level, and the XP line and bar
        // below are measured against it.
        int xpReq        = jobManager.getXpRequired(jobId, level);

        // ── Info-Item (mittig) ──
        ItemStack info  = new ItemStack(iconFor(jobId));
        ItemMeta  im    = info.getItemMeta();
        im.setDisplayName(ChatColor.YELLOW + "" + ChatColor.BOLD + jobManager.getJobDisplayName(jobId));
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + jobManager.getJobDescription(jobId));
        lore.add("");
        if (hasJob) {
            lore.add(ChatColor.WHITE + "Level:  " + ChatColor.AQUA + level + ChatColor.GRAY + " / " + jobManager.getMaxLevel());
            // At the maximum level the XP line and bar are replaced by a max-level note.
            if (level < jobManager.getMaxLevel()) {
                lore.add(ChatColor.WHITE + "XP:     " + ChatColor.AQUA + xp + ChatColor.GRAY + " / " + xpReq);
                lore.add(xpBar(xp, xpReq));
            } else {
                lore.add(ChatColor.GOLD + "⭐ Maximales Level erreicht!");
            }
        } else {
            lore.add(ChatColor.GRAY + "Du hast diesen Job noch nicht.");
        }
        im.setLore(lore);
        info.setItemMeta(im);
        inv.setItem(13, info);

        // ── Zurück-Button (unten links) ──
        inv.setItem(18, buildSimpleItem(Material.ARROW,
                ChatColor.GRAY + "◀ Zurück", null));

        // ── Aktion (rechts) ──
        if (hasJob) {
            // The action button in slot 16 takes one of three forms: leave if the player has the
            // job, join if a slot is free, or a gray item when the player already holds
            // getMaxJobs() jobs. The gray item's name matches no branch in onInventoryClick, so
            // clicking it does nothing.
            inv.setItem(16, buildActionItem(Material.BARRIER,
                    ChatColor.RED + "" + ChatColor.BOLD + "✖ Job kündigen",
                    Arrays.asList(ChatColor.GRAY + "Verlasse den Job",
                            ChatColor.GRAY + jobManager.getJobDisplayName(jobId) + ".",
                            "",
                            ChatColor.DARK_GRAY + "Level & XP bleiben gespeichert.")));
        } else {
            // The slot check is made only when the screen opens; on confirmation joinJob decides
            // again, and a false result is reported to the player.
            boolean canJoin = jobManager.getPlayerJobs(player.getUniqueId()).size() < jobManager.getMaxJobs();
            if (canJoin) {
                inv.setItem(16, buildActionItem(Material.LIME_DYE,
                        ChatColor.GREEN + "" + ChatColor.BOLD + "✔ Job annehmen",
                        Arrays.asList(ChatColor.GRAY + "Nimm den Job",
                                ChatColor.GRAY + jobManager.getJobDisplayName(jobId) + " an.")));
            } else {
                inv.setItem(16, buildActionItem(Material.GRAY_DYE,
                        ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "✖ Keine freien Slots",
                        Arrays.asList(ChatColor.GRAY + "Du hast bereits " + jobManager.getMaxJobs() + " Jobs.",
                                ChatColor.GRAY + "Kündige zuerst einen Job.")));
            }
        }

        player.openInventory(inv);
        transitioning = false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Bestätigungs‑Dialog
    // ─────────────────────────────────────────────────────────────────────────

    private void openConfirm(String jobId, boolean joining) {
        transitioning = true;

        // The title is the only place the join-or-leave choice is kept; the click handler reads it
        // back from the view.
        String title    = joining ? TITLE_CONFIRM_JOIN : TITLE_CONFIRM_LEAVE;
        Inventory inv   = Bukkit.createInventory(null, 27, title);
        fillBorder(inv);

        // Job-Symbol in der Mitte
        inv.setItem(13, buildSimpleItem(
                iconFor(jobId),
                (joining ? ChatColor.GREEN : ChatColor.RED) + jobManager.getJobDisplayName(jobId),
                joining
                        ? ChatColor.GRAY + "Dem Job wirklich beitreten?"
                        : ChatColor.GRAY + "Job wirklich kündigen?"));

        // JA – grüner Block links
        inv.setItem(11, buildActionItem(Material.LIME_DYE,
                ChatColor.GREEN + "" + ChatColor.BOLD + "✔ Ja",
                Collections.singletonList(ChatColor.GRAY + "Bestätigen")));

        // NEIN – roter Block rechts
        inv.setItem(15, buildActionItem(Material.RED_DYE,
                ChatColor.RED + "" + ChatColor.BOLD + "✖ Nein",
                Collections.singletonList(ChatColor.GRAY + "Abbrechen")));

        player.openInventory(inv);
        transitioning = false;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Event-Handler
    // ─────────────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Events from other players are ignored here, and the title check then leaves clicks in
        // unrelated inventories alone.
        if (!e.getWhoClicked().equals(player)) return;

        String title = e.getView().getTitle();
        if (!isOurGui(title)) return;

        // The check uses the view title, so clicks in the player's own inventory below the menu
        // are cancelled too.
        e.setCancelled(true); // Kein Item aus diesem Inventar nehmen oder verschieben

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // Schwarze Füllglas-Scheiben ignorieren
        if (clicked.getType() == Material.BLACK_STAINED_GLASS_PANE) return;

        // Item-Name ohne Farbcodes lesen
        String name = clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()
                ? ChatColor.stripColor(clicked.getItemMeta().getDisplayName()) : "";

        // ── Übersicht: Job-Item geklickt ──
        if (title.equals(TITLE_OVERVIEW)) {
            for (String jobId : jobManager.getJobIds()) {
                // The first job in getJobIds order whose stripped display name occurs anywhere in
                // the clicked name is opened, so when one job's name contains another's, the
                // earlier id wins.
                if (name.contains(ChatColor.stripColor(jobManager.getJobDisplayName(jobId)))) {
                    openDetail(jobId);
                    return;
                }
            }
        }

        // ── Detail-Ansicht ──
        if (title.equals(TITLE_DETAIL)) {
            // Buttons are recognised by their uncolored display text, so these literals must
            // exactly match the names built in openDetail and openConfirm.
            if (name.equals("◀ Zurück")) {
                openOverview();
                return;
            }
            if (currentJobId == null) return;

            if (name.equals("✔ Job annehmen")) {
                openConfirm(currentJobId, true);
            } else if (name.equals("✖ Job kündigen")) {
                openConfirm(currentJobId, false);
            }
        }

        // ── Bestätigungs-Dialog ──
        if (title.equals(TITLE_CONFIRM_JOIN) || title.equals(TITLE_CONFIRM_LEAVE)) {
            boolean joining = title.equals(TITLE_CONFIRM_JOIN);
            if (name.equals("✔ Ja")) {
                if (joining) {
                    // joinJob and leaveJob decide whether the action succeeds. A failed join is
                    // reported to the player, while a failed leave returns to the overview without
                    // a message.
                    if (jobManager.joinJob(player.getUniqueId(), currentJobId)) {
                        player.sendMessage(ChatColor.GREEN + "Du hast den Job "
                                + ChatColor.YELLOW + jobManager.getJobDisplayName(currentJobId)
                                + ChatColor.GREEN + " angenommen!");
                    } else {
                        player.sendMessage(ChatColor.RED + "Beitreten nicht möglich (Limit erreicht oder Job aktiv).");
                    }
                } else {
                    if (jobManager.leaveJob(player.getUniqueId(), currentJobId)) {
                        player.sendMessage(ChatColor.YELLOW + "Du hast den Job "
                                + ChatColor.WHITE + jobManager.getJobDisplayName(currentJobId)
                                + ChatColor.YELLOW + " gekündigt. Level bleibt gespeichert.");
                    }
                }
                // Unlike the other transitions, the overview is reopened one server tick later
                // through the scheduler rather than inside this handler. It then shows the updated
                // active count and job status.
                Bukkit.getScheduler().runTask(plugin, this::openOverview);
            } else if (name.equals("✖ Nein")) {
                // Declining returns to the detail screen of the same job, not to the overview.
                openDetail(currentJobId);
            }
        }
    }

    /**
     * Spieler schließt ein Inventar.
     * Nur aufräumen wenn kein interner Wechsel zwischen Menüs stattfindet.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!e.getPlayer().equals(player)) return;
        String title = e.getView().getTitle();
        // Closing one of these menus outside a transition means the player has left the menu. All
        // handlers of this instance are removed, and it receives no further events.
        if (isOurGui(title) && !transitioning) {
            // Spieler hat das Inventar vollständig geschlossen → Listener freigeben
            HandlerList.unregisterAll(this);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Hilfsmethoden
    // ─────────────────────────────────────────────────────────────────────────

    /** Füllt Rand (erste/letzte Reihe + linke/rechte Spalte) mit schwarzen Scheiben. */
    private void fillBorder(Inventory inv) {
        // The blank-space name gives the panes an empty tooltip; onInventoryClick ignores them by
        // material, not by this name.
        ItemStack pane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta  m    = pane.getItemMeta();
        m.setDisplayName(" ");
        pane.setItemMeta(m);

        int size = inv.getSize();
        for (int i = 0; i < size; i++) {
            // For 27 slots this marks 0-8 and 18-26 (the top and bottom rows) plus 9 and 17,
            // leaving 10-16 for content. Later setItem calls may overwrite panes, as slots 18 and
            // 22 do.
            if (i < 9 || i >= size - 9 || i % 9 == 0 || i % 9 == 8) {
                inv.setItem(i, pane);
            }
        }
    }

    private ItemStack buildSimpleItem(Material mat, String name, String loreLine) {
        ItemStack item = new ItemStack(mat);
        ItemMeta  m    = item.getItemMeta();
        m.setDisplayName(name);
        // A null loreLine leaves the lore unset, as for the back arrow.
        if (loreLine != null) m.setLore(Collections.singletonList(loreLine));
        item.setItemMeta(m);
        return item;
    }

    private ItemStack buildActionItem(Material mat, String name, List<String> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta  m    = item.getItemMeta();
        m.setDisplayName(name);
        m.setLore(lore);
        item.setItemMeta(m);
        return item;
    }

    private Material iconFor(String jobId) {
        // The lookup ignores the case of the job id; any id without an entry here gets a book.
        switch (jobId.toLowerCase()) {
            case "miner":      return Material.DIAMOND_PICKAXE;
            case "farmer":     return Material.WHEAT;
            case "hunter":     return Material.IRON_SWORD;
            case "woodcutter": return Material.IRON_AXE;
            case "fischer":    return Material.FISHING_ROD;
            case "builder":    return Material.BRICKS;
            default:           return Material.BOOK;
        }
    }

    /** Gibt Slots zurück, die mittig in einer Zeilen-Bandbreite liegen. */
    private int[] centeredSlots(int count, int minSlot, int maxSlot) {
        int available = maxSlot - minSlot + 1;
        // Centers up to the available number of items. For example, count 3 in 10..16 gives
        // available 7 and start 10 + (7 - 3) / 2 = 12, so slots 12, 13 and 14. Count 6 gives start
        // 10 because 1 / 2 truncates, so even counts lean left. Counts above 7 are cut to 7, and
        // count 0 returns an empty array.
        int start     = minSlot + (available - Math.min(count, available)) / 2;
        int[] slots   = new int[Math.min(count, available)];
        for (int i = 0; i < slots.length; i++) slots[i] = start + i;
        return slots;
    }

    /** Erzeugt eine XP-Fortschrittsbalken-String. */
    private String xpBar(int current, int max) {
        int   len    = 16;
        // Scales to 16 cells and truncates. For example, 45 of 100 XP gives 45 / 100 * 16 = 7.2,
        // so 7 green and 9 gray cells. A max of 0 shows an empty bar, and XP above max is capped
        // at a full bar.
        int   filled = max == 0 ? 0 : Math.min((int) ((double) current / max * len), len);
        return ChatColor.GREEN  + "█".repeat(filled)
                + ChatColor.DARK_GRAY + "█".repeat(len - filled)
                + ChatColor.GRAY + " " + current + "/" + max;
    }

    /** Prüft ob der Inventar-Titel zu unserem Plugin-GUI gehört. */
    private boolean isOurGui(String title) {
        // Exact string comparison, so any inventory whose title equals one of these is treated as
        // this menu.
        return title.equals(TITLE_OVERVIEW)
                || title.equals(TITLE_DETAIL)
                || title.equals(TITLE_CONFIRM_JOIN)
                || title.equals(TITLE_CONFIRM_LEAVE);
    }
}
