// Stand-in for Vault's plugin: installed, it lets other plugins register and find an Economy provider.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
