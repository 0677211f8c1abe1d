// Stand-in for Bukkit's Team: a named team with a prefix and entries.
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {
    private final String name;
    private final Set<String> entries = new LinkedHashSet<>();
    private String prefix = "";

    Team(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public String getPrefix() { return prefix; }
    /**
     * This accepts null, where Bukkit rejects a null prefix with IllegalArgumentException.
     */
    public void setPrefix(String prefix) { this.prefix = prefix; }
    public void addEntry(String entry) { entries.add(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
}
