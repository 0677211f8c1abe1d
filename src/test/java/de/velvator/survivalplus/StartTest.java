package de.velvator.survivalplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.GameRule;
import org.bukkit.command.PluginCommand;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

    @Test
    void enableRegistersEveryCommandAndCreatesTheDataFiles() {
        assertTrue(plugin.isEnabled(), "onEnable threw");
        // The message supplier runs only when the check fails, so get(0) is read only when the
        // list has an entry.
        assertTrue(severe.isEmpty(), () -> "severe log: " + severe.get(0).getMessage());
        for (String name : plugin.getDescription().getCommands().keySet()) {
            PluginCommand command = plugin.getCommand(name);
            assertNotNull(command.getExecutor(), name + " has no executor");
        }
        for (String file : new String[]{"config.yml", "lang.yml", "help.yml", "tablist.yml", "shop.yml", "stats.yml", "warps.yml",
                "jobs.yml", "blockedcommands.yml", "homes.yml", "graves.yml", "backpacks.yml", "friends.yml", "claims.yml", "nicknames.yml"}) {
            assertTrue(new File(plugin.getDataFolder(), file).isFile(), file + " missing");
        }
        tick(20);
        assertEquals(false, server.getWorld("world").getGameRuleValue(GameRule.KEEP_INVENTORY));
    }
}
