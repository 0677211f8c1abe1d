/*
 * Keeps player reports in reports.yml as string lists under "reports.<name>". The file is created
 * if missing and loaded once; reads come from memory, and each add or clear writes the whole file.
 */
package de.velvator.survivalplus.report;

import de.velvator.survivalplus.SurvivalPlus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ReportManager {

    private final SurvivalPlus plugin;
    private final File reportFile;
    private FileConfiguration reportConfig;

    public ReportManager(SurvivalPlus plugin) {
        this.plugin = plugin;
        this.reportFile = new File(plugin.getDataFolder(), "reports.yml");
        if (!reportFile.exists()) {
            // A failure here is only logged, and loading still goes ahead.
            try { reportFile.createNewFile(); }
            catch (IOException e) { plugin.getLogger().severe("Konnte reports.yml nicht erstellen!"); e.printStackTrace(); }
        }
        this.reportConfig = YamlConfiguration.loadConfiguration(reportFile);
    }

    public void addReport(String reportedPlayer, String reporter, String reason, String time) {
        String path = "reports." + reportedPlayer;
        // A missing path yields an empty list, so the first report starts a new one; repeated
        // reports are appended, not merged.
        List<String> reports = reportConfig.getStringList(path);
        reports.add(time + " - Von: " + reporter + " | Grund: " + reason);
        reportConfig.set(path, reports);
        saveReports();
    }

    public List<String> getReports(String reportedPlayer) {
        return reportConfig.getStringList("reports." + reportedPlayer);
    }

    public void clearReports(String reportedPlayer) {
        // Setting null deletes the key, so getReports then returns an empty list.
        reportConfig.set("reports." + reportedPlayer, null);
        saveReports();
    }

    private void saveReports() {
        // A failed save is only logged, and the change stays in memory.
        try { reportConfig.save(reportFile); }
        catch (IOException e) { plugin.getLogger().severe("Fehler beim Speichern der reports.yml: " + e.getMessage()); }
    }
}
