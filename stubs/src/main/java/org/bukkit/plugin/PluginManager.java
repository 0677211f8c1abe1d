// Stand-in for Bukkit's PluginManager: loads and enables plugins, keeps their commands and permissions, and runs event handlers by priority.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    /** One @EventHandler method of a registered listener. */
    public record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }

    private final Server server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, Permission> permissions = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public PluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads a plugin from a jar or a class folder that holds plugin.yml, as the server does at start; its data goes to plugins/<name>. */
    public Plugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(file + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStreamReader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        addPlugin(plugin, description, new File(pluginsFolder, description.getName()), loader);
        return plugin;
    }

    /** The stand-in server's own: adds a plugin with its description, commands and permissions. */
    public void addPlugin(JavaPlugin plugin, PluginDescriptionFile description, File dataFolder, ClassLoader loader) {
        plugin.init(server, description, dataFolder, loader);
        plugins.put(description.getName(), plugin);
        for (Map.Entry<String, Map<?, ?>> e : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            Map<?, ?> c = e.getValue();
            List<String> aliases = new ArrayList<>();
            if (c.get("aliases") instanceof List<?> l) l.forEach(a -> aliases.add(String.valueOf(a)));
            else if (c.get("aliases") != null) aliases.add(String.valueOf(c.get("aliases")));
            command.setAliases(aliases);
            command.setUsage(String.valueOf(c.get("usage") == null ? "" : c.get("usage")));
            command.setDescription(String.valueOf(c.get("description") == null ? "" : c.get("description")));
            command.setPermission(c.get("permission") == null ? null : String.valueOf(c.get("permission")));
            // Only the bare name and each alias are keyed here, and the first plugin to claim one
            // keeps it; Bukkit also registers every command under the plugin-name prefix form
            // name:command.
            commands.putIfAbsent(e.getKey().toLowerCase(Locale.ROOT), command);
            for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        }
        for (Map.Entry<String, Map<?, ?>> e : description.getPermissions().entrySet()) {
            Object given = e.getValue().get("default");
            String def = String.valueOf(given == null ? "op" : given).toUpperCase(Locale.ROOT).replace(" ", "_").replace("-", "_");
            // Any spelling outside these four falls back to OP, so forms such as notop or !op,
            // which Bukkit reads as NOT_OP, become OP here.
            PermissionDefault value = def.equals("TRUE") || def.equals("FALSE") || def.equals("OP") || def.equals("NOT_OP") ? PermissionDefault.valueOf(def) : PermissionDefault.OP;
            if (getPermission(e.getKey()) == null) addPermission(new Permission(e.getKey(), value));
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        ((JavaPlugin) plugin).setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getName());
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), t);
        }
        ((JavaPlugin) plugin).setEnabled(false);
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        unregister(h -> h.plugin() == plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** The stand-in server's own: the command declared under this name or alias. */
    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ROOT));
    }

    public void addPermission(Permission perm) {
        if (permissions.putIfAbsent(perm.getName().toLowerCase(Locale.ROOT), perm) != null) {
            throw new IllegalArgumentException("The permission " + perm.getName() + " is already defined!");
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException in this case; this stub throws
        // IllegalStateException.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        java.util.Set<Method> methods = new java.util.LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler eh = method.getAnnotation(EventHandler.class);
            if (eh == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, eh.priority(), eh.ignoreCancelled()));
        }
    }

    /** The stand-in server's own: removes the handlers that match. */
    public void unregister(Predicate<Handler> which) {
        handlers.removeIf(which);
    }

    /** The stand-in server's own: the handlers registered now, for a check of what listens. */
    public List<Handler> getHandlers() {
        return new ArrayList<>(handlers);
    }

    public void callEvent(Event event) {
        List<Handler> matching = new ArrayList<>();
        // A handler gets every event that is an instance of its parameter type, so a handler for a
        // parent event class also sees subclass events; Bukkit instead calls only the handlers in
        // the HandlerList that the event's own class returns.
        for (Handler h : handlers) if (h.method().getParameterTypes()[0].isInstance(event)) matching.add(h);
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler h : matching) {
            if (h.ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
