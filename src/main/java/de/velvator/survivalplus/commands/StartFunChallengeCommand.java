/*
 * Activates a fun challenge by name. It looks through FunChallengeManager's challenges for the
 * first name that matches without regard to case, marks that challenge active and starts the
 * manager's boss bar. It then reports the challenge description and saves the plugin config. A
 * name with no match gets the start_fail message with the typed name filled in.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.fun.FunChallenge;
import de.velvator.survivalplus.fun.FunChallengeManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StartFunChallengeCommand implements CommandExecutor {

    private final SurvivalPlus plugin;
    private final FunChallengeManager challengeManager;

    public StartFunChallengeCommand(SurvivalPlus plugin, FunChallengeManager challengeManager) {
        this.plugin = plugin;
        this.challengeManager = challengeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.getLangConfig().getString("challenge.only_players"));
            return true;
        }

        // Only the first argument is used as the name; any further arguments are ignored.
        if (args.length < 1) {
            sender.sendMessage(plugin.getLangConfig().getString("challenge.usage"));
            return true;
        }

        String challengeName = args[0];
        // Challenge anhand des Namens suchen und aktivieren
        for (FunChallenge fc : challengeManager.getChallenges()) {
            // Matching ignores case, so "Speed" finds a challenge named "speed", and the loop
            // returns at the first match.
            if (fc.getName().equalsIgnoreCase(challengeName)) {
                fc.setActive(true);
                challengeManager.startBossBar();
                String msg = plugin.getLangConfig().getString("challenge.start_success")
                        .replace("%challenge%", fc.getDescription());
                sender.sendMessage(msg);
                plugin.saveConfig();
                return true;
            }
        }

        // Here "%challenge%" is filled with the name as typed, whereas the success message fills
        // it with the challenge description.
        String msg = plugin.getLangConfig().getString("challenge.start_fail")
                .replace("%challenge%", challengeName);
        sender.sendMessage(msg);
        return true;
    }
}
