/*
 * Implements Vault's Economy interface on top of BalanceManager, with one account per player UUID
 * in balances.yml. Withdraw and deposit read the current balance and reject negative amounts. On
 * success they store the new value and return it in the response. A failure leaves the balance
 * unchanged and reports an amount of 0.
 */
package de.velvator.survivalplus.economy;

import de.velvator.survivalplus.SurvivalPlus;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Die eigene Economy, als Vault-Provider registriert, wenn kein anderes Economy-Plugin da ist.
 */
public class SurvivalPlusEconomy implements Economy {

    private final SurvivalPlus plugin;
    private final BalanceManager balanceManager;

    public SurvivalPlusEconomy(SurvivalPlus plugin, BalanceManager balanceManager) {
        this.plugin = plugin;
        this.balanceManager = balanceManager;
    }

    @Override
    public String getName() {
        // The provider name reported to Vault is the plugin's own name.
        return plugin.getName();
    }

    @Override
    public String currencyNamePlural() {
        return "Coins";
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return balanceManager.getBalance(player.getUniqueId());
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Negative Beträge sind nicht erlaubt.");
        }
        // Withdrawing the whole balance is allowed: with 50 held, a withdrawal of 50 succeeds and
        // leaves 0, while 50.01 fails.
        if (balance < amount) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Nicht genug Guthaben.");
        }
        balanceManager.setBalance(player.getUniqueId(), balance - amount);
        // The response carries the amount moved and the balance after the change.
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) {
            return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Negative Beträge sind nicht erlaubt.");
        }
        // Deposits have no upper limit; 120 plus 30 stores 150.
        balanceManager.setBalance(player.getUniqueId(), balance + amount);
        return new EconomyResponse(amount, balance + amount, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
