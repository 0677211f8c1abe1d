/*
 * Defines jobs and tracks each player's progress in them, using two YAML files: jobs.yml holds job
 * definitions and global settings, and playerjobs.yml holds per-player job lists, levels and XP.
 * The constructor loads both files, and reload() loads them again from disk. The read methods look
 * values up in the loaded configurations with defaults. joinJob, leaveJob and addXp change
 * playerjobs.yml in memory and write it to disk straight away through savePlayerJobs. Data for a
 * player is stored under "<uuid>.jobs" as a list and under "<uuid>.data.<jobId>.level" and
 * "<uuid>.data.<jobId>.xp".
 */
package de.velvator.survivalplus.jobs;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Job names are matched in lower case by hasJob, joinJob and leaveJob, but getLevel, getXp and
 * addXp use jobId exactly as given, so callers should pass IDs that are already lower case.
 */
public class JobManager {

    private final SurvivalPlus plugin;
    private final File jobsFile;
    /**
     * Replaced with a new object by each load, so references taken earlier through getJobsConfig
     * do not see later reloads.
     */
    private FileConfiguration jobsConfig;
    private final File playerJobsFile;
    private FileConfiguration playerJobsConfig;

    /**
     * The three settings are read from the "settings" section of jobs.yml on each load, with
     * defaults 2, 10 and 0.10.
     */
    private int maxJobs;
    private int maxLevel;
    private double levelMultiplier;

    public JobManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.jobsFile       = new File(plugin.getDataFolder(), "jobs.yml");
        this.playerJobsFile = new File(plugin.getDataFolder(), "playerjobs.yml");
        loadJobsConfig();
        loadPlayerJobsConfig();
    }

    // ═══════════════════════════════════════════════
    // CONFIG LADEN / SPEICHERN
    // ═══════════════════════════════════════════════

    private void loadJobsConfig() {
        // The bundled jobs.yml is copied out only when no file exists, so edits to an existing
        // file are kept.
        if (!jobsFile.exists()) plugin.saveResource("jobs.yml", false);
        this.jobsConfig = YamlConfiguration.loadConfiguration(jobsFile);

        this.maxJobs        = jobsConfig.getInt("settings.max-jobs", 2);
        this.maxLevel       = jobsConfig.getInt("settings.max-level", 10);
        this.levelMultiplier = jobsConfig.getDouble("settings.level-multiplier", 0.10);

        // Runs after jobsConfig is assigned, because getJobIds reads that field.
        plugin.getLogger().info("JobManager: " + getJobIds().size() + " Jobs geladen.");
    }

    private void loadPlayerJobsConfig() {
        // If the file cannot be created, the error is only logged and loading goes on with an
        // empty configuration.
        if (!playerJobsFile.exists()) {
            try {
                playerJobsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Fehler beim Erstellen von playerjobs.yml: " + e.getMessage());
            }
        }
        this.playerJobsConfig = YamlConfiguration.loadConfiguration(playerJobsFile);
    }

    private void savePlayerJobs() {
        try {
            playerJobsConfig.save(playerJobsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern von playerjobs.yml: " + e.getMessage());
        }
    }

    public void reload() {
        loadJobsConfig();
        loadPlayerJobsConfig();
    }

    // ═══════════════════════════════════════════════
    // JOB-DEFINITIONEN (aus jobs.yml)
    // ═══════════════════════════════════════════════

    /** Alle Job-IDs (z.B. "miner", "fisher") */
    public Set<String> getJobIds() {
        // Lists only the top-level keys under "jobs" (deep = false), so each key is one job ID.
        // Returns an empty set when the section is missing.
        if (jobsConfig.getConfigurationSection("jobs") == null) return new LinkedHashSet<>();
        return jobsConfig.getConfigurationSection("jobs").getKeys(false);
    }

    public boolean jobExists(String jobId) {
        return jobsConfig.contains("jobs." + jobId);
    }

    public String getJobDisplayName(String jobId) {
        return jobsConfig.getString("jobs." + jobId + ".display", jobId);
    }

    public String getJobDescription(String jobId) {
        return jobsConfig.getString("jobs." + jobId + ".description", "");
    }

    public int getMaxJobs() { return maxJobs; }
    public int getMaxLevel() { return maxLevel; }

    /** Geld für eine Aktion berechnet (Basis × (1 + Level × Multiplikator)) */
    public double getMoneyForAction(String jobId, String actionKey, int level) {
        // A missing entry or a base of zero or less earns nothing at any level. Example: base 10,
        // level 3 and multiplier 0.10 give 10 × (1 + 0.3) = 13.0.
        double base = jobsConfig.getDouble("jobs." + jobId + ".actions." + actionKey + ".money", 0.0);
        if (base <= 0) return 0;
        return base * (1.0 + (level * levelMultiplier));
    }

    /** XP die für eine Aktion erhalten werden */
    public int getXpForAction(String jobId, String actionKey) {
        return jobsConfig.getInt("jobs." + jobId + ".actions." + actionKey + ".xp", 0);
    }

    /** Ist diese Aktion für den Job definiert? */
    public boolean hasAction(String jobId, String actionKey) {
        return jobsConfig.contains("jobs." + jobId + ".actions." + actionKey);
    }

    /** XP die man für Level benötigt (xp-base × Level) */
    public int getXpRequired(String jobId, int level) {
        // Defaults to 100 when the job sets no xp-base.
        int base = jobsConfig.getInt("jobs." + jobId + ".xp-base", 100);
        return base * level; // Level 1→100, Level 2→200, Level 3→300 ...
    }

    // ═══════════════════════════════════════════════
    // SPIELER-JOB-DATEN (aus playerjobs.yml)
    // ═══════════════════════════════════════════════

    private String playerKey(UUID uuid) {
        return uuid.toString();
    }

    public List<String> getPlayerJobs(UUID uuid) {
        return playerJobsConfig.getStringList(playerKey(uuid) + ".jobs");
    }

    public boolean hasJob(UUID uuid, String jobId) {
        return getPlayerJobs(uuid).contains(jobId.toLowerCase());
    }

    public int getLevel(UUID uuid, String jobId) {
        // Returns level 1 when no data exists yet, which is the same value joinJob writes.
        return playerJobsConfig.getInt(playerKey(uuid) + ".data." + jobId + ".level", 1);
    }

    public int getXp(UUID uuid, String jobId) {
        return playerJobsConfig.getInt(playerKey(uuid) + ".data." + jobId + ".xp", 0);
    }

    /** Job annehmen. Gibt false zurück wenn max erreicht oder Job nicht existiert. */
    public boolean joinJob(UUID uuid, String jobId) {
        jobId = jobId.toLowerCase();
        if (!jobExists(jobId)) return false;

        // Works on a new ArrayList, so the stored list changes only through the set() call below.
        List<String> jobs = new ArrayList<>(getPlayerJobs(uuid));
        if (jobs.contains(jobId)) return false; // bereits dabei
        // Duplicates are checked before the limit. With maxJobs 2, a player who already has two
        // jobs is refused a third.
        if (jobs.size() >= maxJobs) return false; // Maximum erreicht

        jobs.add(jobId);
        playerJobsConfig.set(playerKey(uuid) + ".jobs", jobs);

        // Initialer Daten-Eintrag
        if (!playerJobsConfig.contains(playerKey(uuid) + ".data." + jobId + ".level")) {
            playerJobsConfig.set(playerKey(uuid) + ".data." + jobId + ".level", 1);
            playerJobsConfig.set(playerKey(uuid) + ".data." + jobId + ".xp", 0);
        }

        savePlayerJobs();
        return true;
    }

    /** Job verlassen. */
    public boolean leaveJob(UUID uuid, String jobId) {
        jobId = jobId.toLowerCase();
        List<String> jobs = new ArrayList<>(getPlayerJobs(uuid));
        // remove returns false when the player did not have the job, so nothing is written in that
        // case.
        if (!jobs.remove(jobId)) return false;

        playerJobsConfig.set(playerKey(uuid) + ".jobs", jobs);
        savePlayerJobs();
        return true;
    }

    /** XP hinzufügen, Level-Up prüfen. Gibt true zurück wenn Level-Up passiert ist. */
    public boolean addXp(UUID uuid, String jobId, int xpGained) {
        int currentLevel = getLevel(uuid, jobId);
        // A player already at the maximum level gains no XP at all.
        if (currentLevel >= maxLevel) return false;

        int currentXp    = getXp(uuid, jobId) + xpGained;
        int required     = getXpRequired(jobId, currentLevel);
        boolean leveledUp = false;

        // The loop allows several level-ups from one gain, and leftover XP carries over. Example:
        // level 1, 50 XP, gaining 200 with xp-base 100 gives 250, minus 100 leaves 150 at level 2,
        // where 200 is required, so the loop stops. The result is stored as level 2 with 150 XP
        // and returns true.
        while (currentXp >= required && currentLevel < maxLevel) {
            currentXp -= required;
            currentLevel++;
            leveledUp = true;
            required  = getXpRequired(jobId, currentLevel);
        }

        playerJobsConfig.set(playerKey(uuid) + ".data." + jobId + ".xp",    currentXp);
        playerJobsConfig.set(playerKey(uuid) + ".data." + jobId + ".level", currentLevel);
        savePlayerJobs();

        return leveledUp;
    }

    public FileConfiguration getJobsConfig() {
        return jobsConfig;
    }
}
