// Stand-in for Bukkit's Command: a name with aliases, usage, description and permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    /**
     * Usage starts empty here, while Bukkit's starts as a slash and the name.
     */
    private String usage = "", description = "", permission;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public void setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
