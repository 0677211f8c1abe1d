/*
 * Handles the money command on top of the Vault economy that the plugin supplies. With no
 * arguments it shows the sender's own balance, and a single argument that is not a subcommand word
 * shows another player's balance. Otherwise the first argument selects pay, set, add, remove or
 * top, and each branch checks its permission and argument count. Branches find the target through
 * getOfflinePlayer and check amounts through parseAmount, which reports errors itself and returns
 * -1. Balance changes go through the economy's withdraw and deposit calls, except set and the
 * ranking, which use the plugin's balance manager keyed by UUID.
 */
package de.velvator.survivalplus.commands;

import de.velvator.survivalplus.SurvivalPlus;
import de.velvator.survivalplus.economy.BalanceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MoneyCommand implements CommandExecutor {

    private final SurvivalPlus plugin;

    public MoneyCommand(SurvivalPlus plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Fetched on every invocation rather than stored at construction, so the command uses
        // whatever economy the plugin holds at that moment; a null result stops every subcommand
        // here.
        Economy economy = plugin.getEconomy();

        if (economy == null) {
            sender.sendMessage(ChatColor.RED + "Economy-System ist nicht verfügbar.");
            return true;
        }

        if (args.length == 0) {
            // Consoles have no balance of their own, so they must name a player, which leads to
            // the lookup branch at the end of the method.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + "Als Konsole bitte /money <Spieler> benutzen.");
                return true;
            }
            double bal = economy.getBalance(player);
            player.sendMessage(ChatColor.GOLD + "Dein Guthaben: " + ChatColor.GREEN
                    + String.format("%.2f", bal) + " " + economy.currencyNamePlural());
            return true;
        }

        // Lowercased so that PAY or Pay select the same branch, while args[0] itself stays
        // unchanged for the player-name case below.
        String sub = args[0].toLowerCase();

        // Ein einzelnes Argument, das kein Unterbefehl ist, wird als Spielername behandelt
        if (args.length != 1 || isSubCommand(sub)) {
            // Entered for any call with two or more arguments, or one argument that is a
            // subcommand word: /money top enters here, /money Steve skips to the balance lookup
            // below, and /money Steve 5 lands in default with the usage text.
            switch (sub) {

                case "pay" -> {
                    if (!(sender instanceof Player payer)) {
                        sender.sendMessage(ChatColor.RED + "Dieser Befehl ist nur für Spieler.");
                        return true;
                    }
                    if (!sender.hasPermission("survivalplus.money.pay")) {
                        sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
                        return true;
                    }
                    if (args.length < 3) {
                        sender.sendMessage(ChatColor.RED + "Benutzung: /money pay <Spieler> <Betrag>");
                        return true;
                    }
                    OfflinePlayer target = getOfflinePlayer(args[1]);
                    // Unlike the admin branches, pay needs the recipient online; getOfflinePlayer
                    // can still return a known player who is offline, and such a player is
                    // rejected here.
                    if (target == null || !target.isOnline()) {
                        sender.sendMessage(ChatColor.RED + "Spieler '" + args[1] + "' ist nicht online.");
                        return true;
                    }
                    // Compared by UUID, the identity both objects carry, to block transfers to
                    // oneself.
                    if (target.getUniqueId().equals(payer.getUniqueId())) {
                        sender.sendMessage(ChatColor.RED + "Du kannst dir nicht selbst Geld überweisen.");
                        return true;
                    }
                    // parseAmount has already messaged the sender when it returns -1; zero passes
                    // that check, so pay rejects it separately while set, add and remove accept
                    // it.
                    double amount = parseAmount(sender, args[2]);
                    if (amount < 0) return true;
                    if (amount == 0) {
                        sender.sendMessage(ChatColor.RED + "Der Betrag muss größer als 0 sein.");
                        return true;
                    }

                    // Withdrawing before depositing means a failed withdrawal stops the transfer
                    // before anything is credited: with a balance of 5.00 and an amount of 7.5,
                    // the message shows 5.00 and the target receives nothing.
                    EconomyResponse withdraw = economy.withdrawPlayer(payer, amount);
                    if (!withdraw.transactionSuccess()) {
                        sender.sendMessage(ChatColor.RED + "Nicht genug Guthaben! Du hast "
                                + String.format("%.2f", economy.getBalance(payer))
                                + " " + economy.currencyNamePlural() + ".");
                        return true;
                    }
                    economy.depositPlayer(target, amount);
                    payer.sendMessage(ChatColor.GREEN + "Du hast " + ChatColor.YELLOW
                            + String.format("%.2f", amount) + " " + economy.currencyNamePlural()
                            + ChatColor.GREEN + " an " + ChatColor.YELLOW + target.getName()
                            + ChatColor.GREEN + " überwiesen.");
                    // Ziel über Empfang benachrichtigen
                    if (target.getPlayer() != null) {
                        target.getPlayer().sendMessage(ChatColor.GREEN + ChatColor.BOLD.toString()
                                + "+" + String.format("%.2f", amount) + " " + economy.currencyNamePlural()
                                + ChatColor.RESET + ChatColor.GREEN + " von " + ChatColor.YELLOW
                                + payer.getName());
                    }
                    return true;
                }

                case "set" -> {
                    if (!sender.hasPermission("survivalplus.money.admin")) {
                        sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
                        return true;
                    }
                    if (args.length < 3) {
                        sender.sendMessage(ChatColor.RED + "Benutzung: /money set <Spieler> <Betrag>");
                        return true;
                    }
                    OfflinePlayer target = getOfflinePlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Spieler '" + args[1] + "' nicht gefunden.");
                        return true;
                    }
                    double amount = parseAmount(sender, args[2]);
                    if (amount < 0) return true;

                    // Writes the value straight through the balance manager by UUID instead of the
                    // Vault economy, replacing the old balance outright; an amount of 0 is allowed
                    // here.
                    plugin.getBalanceManager().setBalance(target.getUniqueId(), amount);
                    sender.sendMessage(ChatColor.GREEN + "Guthaben von " + ChatColor.YELLOW + target.getName()
                            + ChatColor.GREEN + " wurde auf " + ChatColor.YELLOW
                            + String.format("%.2f", amount) + " " + economy.currencyNamePlural()
                            + ChatColor.GREEN + " gesetzt.");
                    // notifyTarget only reaches targets who are online, and offline targets get no
                    // later notice from this code.
                    notifyTarget(target, ChatColor.YELLOW + "Dein Guthaben wurde auf "
                            + String.format("%.2f", amount) + " " + economy.currencyNamePlural() + " gesetzt.");
                    return true;
                }

                case "add" -> {
                    if (!sender.hasPermission("survivalplus.money.admin")) {
                        sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
                        return true;
                    }
                    if (args.length < 3) {
                        sender.sendMessage(ChatColor.RED + "Benutzung: /money add <Spieler> <Betrag>");
                        return true;
                    }
                    OfflinePlayer target = getOfflinePlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Spieler '" + args[1] + "' nicht gefunden.");
                        return true;
                    }
                    double amount = parseAmount(sender, args[2]);
                    if (amount < 0) return true;

                    // The new balance in the reply is read back from the economy after the
                    // deposit, so it shows the economy's stored value rather than a locally
                    // computed sum.
                    economy.depositPlayer(target, amount);
                    sender.sendMessage(ChatColor.GREEN + "Du hast " + ChatColor.YELLOW
                            + String.format("%.2f", amount) + " " + economy.currencyNamePlural()
                            + ChatColor.GREEN + " zu " + ChatColor.YELLOW + target.getName()
                            + ChatColor.GREEN + " hinzugefügt. Neues Guthaben: "
                            + ChatColor.YELLOW + String.format("%.2f", economy.getBalance(target)));
                    notifyTarget(target, ChatColor.GREEN + "+" + String.format("%.2f", amount)
                            + " " + economy.currencyNamePlural() + " von einem Admin gutgeschrieben.");
                    return true;
                }

                case "remove" -> {
                    if (!sender.hasPermission("survivalplus.money.admin")) {
                        sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
                        return true;
                    }
                    if (args.length < 3) {
                        sender.sendMessage(ChatColor.RED + "Benutzung: /money remove <Spieler> <Betrag>");
                        return true;
                    }
                    OfflinePlayer target = getOfflinePlayer(args[1]);
                    if (target == null) {
                        sender.sendMessage(ChatColor.RED + "Spieler '" + args[1] + "' nicht gefunden.");
                        return true;
                    }
                    double amount = parseAmount(sender, args[2]);
                    if (amount < 0) return true;

                    // A failed withdrawal, such as removing 50 from a balance of 20, stops here
                    // and reports the current balance instead of the success message and
                    // notification below.
                    EconomyResponse response = economy.withdrawPlayer(target, amount);
                    if (!response.transactionSuccess()) {
                        sender.sendMessage(ChatColor.RED + target.getName()
                                + " hat nicht genug Guthaben. Aktuell: "
                                + String.format("%.2f", economy.getBalance(target)));
                        return true;
                    }
                    sender.sendMessage(ChatColor.GREEN + "Du hast " + ChatColor.YELLOW
                            + String.format("%.2f", amount) + " " + economy.currencyNamePlural()
                            + ChatColor.GREEN + " von " + ChatColor.YELLOW + target.getName()
                            + ChatColor.GREEN + " abgezogen. Neues Guthaben: "
                            + ChatColor.YELLOW + String.format("%.2f", economy.getBalance(target)));
                    notifyTarget(target, ChatColor.RED + "-" + String.format("%.2f", amount)
                            + " " + economy.currencyNamePlural() + " von einem Admin abgezogen.");
                    return true;
                }

                case "top" -> {
                    if (!sender.hasPermission("survivalplus.baltop")) {
                        sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung für diesen Befehl.");
                        return true;
                    }
                    BalanceManager bm = plugin.getBalanceManager();
                    // Every stored balance is copied into a list and sorted in descending order by
                    // value, so the richest accounts come first; the map returned by the manager
                    // is not reordered.
                    Map<UUID, Double> allBalances = bm.getAllBalances();
                    List<Map.Entry<UUID, Double>> sorted = new ArrayList<>(allBalances.entrySet());
                    sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

                    sender.sendMessage(ChatColor.GOLD + "--- " + ChatColor.YELLOW + "Top 10 Reichste Spieler"
                            + ChatColor.GOLD + " ---");
                    int shown = 0;
                    for (Map.Entry<UUID, Double> entry : sorted) {
                        // Stops after ten lines, and shown doubles as the rank number: balances
                        // 300, 120 and 80 print as #1 300.00, #2 120.00 and #3 80.00.
                        if (shown >= 10) break;
                        OfflinePlayer p = Bukkit.getOfflinePlayer(entry.getKey());
                        // Falls back to the UUID string when the server has no name recorded for
                        // that account.
                        String name = p.getName() != null ? p.getName() : entry.getKey().toString();
                        shown++;
                        sender.sendMessage(ChatColor.YELLOW + "#" + shown + " "
                                + ChatColor.WHITE + name + ChatColor.GRAY + " - "
                                + ChatColor.GREEN + String.format("%.2f", entry.getValue())
                                + " " + economy.currencyNamePlural());
                    }
                    // shown stays 0 only when the balance map is empty, because every entry before
                    // the tenth prints a line.
                    if (shown == 0) {
                        sender.sendMessage(ChatColor.GRAY + "Noch keine Kontodaten vorhanden.");
                    }
                    return true;
                }

                default -> {
                    sender.sendMessage(ChatColor.RED + "Unbekannter Unterbefehl!");
                    sender.sendMessage(ChatColor.GRAY + "/money [pay <Spieler> <Betrag>]");
                    sender.sendMessage(ChatColor.GRAY + "/money [set|add|remove <Spieler> <Betrag>]");
                    sender.sendMessage(ChatColor.GRAY + "/money top");
                    return true;
                }
            }
        }

        // /money <Spieler> - Guthaben eines anderen Spielers anzeigen
        if (!sender.hasPermission("survivalplus.money.admin")) {
            sender.sendMessage(ChatColor.RED + "Du hast keine Berechtigung, das Guthaben anderer Spieler zu sehen.");
            return true;
        }
        // Reached only with exactly one argument that is not a subcommand word, so args[0] is the
        // player name; viewing another balance needs the admin permission checked above.
        OfflinePlayer target = getOfflinePlayer(args[0]);
        if (target == null) {
            sender.sendMessage(ChatColor.RED + "Spieler '" + args[0] + "' nicht gefunden.");
            return true;
        }
        double bal = economy.getBalance(target);
        sender.sendMessage(ChatColor.GOLD + "Guthaben von " + ChatColor.YELLOW + target.getName()
                + ChatColor.GOLD + ": " + ChatColor.GREEN + String.format("%.2f", bal)
                + " " + economy.currencyNamePlural());
        return true;
    }

    /**
     * Must list the same words as the switch cases, because a word missing here would be treated
     * as a player name when given alone.
     */
    private boolean isSubCommand(String s) {
        return s.equals("pay") || s.equals("set") || s.equals("add") || s.equals("remove") || s.equals("top");
    }

    /**
     * Returns -1 as a failure marker after telling the sender why, so callers only test amount < 0
     * and return without another message. Double.parseDouble accepts NaN and Infinity, which the
     * finiteness check rejects; "abc" fails parsing, "-3" is rejected as negative, and "0" comes
     * back as 0.0.
     */
    private double parseAmount(CommandSender sender, String raw) {
        try {
            double val = Double.parseDouble(raw);
            if (!Double.isFinite(val)) {
                sender.sendMessage(ChatColor.RED + "'" + raw + "' ist keine gültige Zahl!");
                return -1;
            }
            if (val < 0) {
                sender.sendMessage(ChatColor.RED + "Der Betrag darf nicht negativ sein.");
                return -1;
            }
            return val;
        } catch (NumberFormatException e) {
            sender.sendMessage(ChatColor.RED + "'" + raw + "' ist keine gültige Zahl!");
            return -1;
        }
    }

    /**
     * Prefers a currently online player, then falls back to the server's offline record, and
     * returns null for names that have never joined so callers can report them as not found.
     */
    private OfflinePlayer getOfflinePlayer(String name) {
        Player online = Bukkit.getPlayer(name);
        if (online != null) return online;
        OfflinePlayer offline = Bukkit.getOfflinePlayer(name);
        return offline.hasPlayedBefore() ? offline : null;
    }

    /**
     * Checks both isOnline and getPlayer before sending, so offline targets are skipped without
     * any message to the caller.
     */
    private void notifyTarget(OfflinePlayer target, String message) {
        if (target.isOnline() && target.getPlayer() != null) {
            target.getPlayer().sendMessage(message);
        }
    }
}
