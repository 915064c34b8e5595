// Stand-in for the Bukkit server API: the host's side of a run. It holds named worlds, the plugin
// manager, the scheduler and the recipes, and loads a plugin through its plugin.yml. It is not a
// Minecraft server: nothing moves unless the caller fires events and ticks the scheduler.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<Recipe> recipes = new ArrayList<Recipe>();

    public Server(File folder) { this.folder = folder; }

    public World createWorld(String name, World.Environment environment) {
        World w = new World(name, environment);
        worlds.put(name, w);
        return w;
    }

    public World getWorld(String name) { return worlds.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public boolean addRecipe(Recipe recipe) { return recipes.add(recipe); }
    public List<Recipe> getRecipes() { return recipes; }

    /** Reads plugin.yml (name, main) from the classpath, creates the main class and enables it. */
    public JavaPlugin loadPlugin() throws Exception {
        Map<String, String> desc = new HashMap<String, String>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader.getResourceAsStream("plugin.yml");
        if (in == null) throw new IllegalStateException("no plugin.yml on the classpath");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon > 0) desc.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(desc.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, new File(new File(folder, "plugins"), desc.get("name")));
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        pluginManager.unregisterEvents(plugin);
        scheduler.cancelTasks(plugin);
    }

    /** Starts a server in the working folder with a normal and a nether world, runs 100 ticks, stops. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.createWorld("world", World.Environment.NORMAL);
        server.createWorld("world_nether", World.Environment.NETHER);
        JavaPlugin plugin = server.loadPlugin();
        server.getScheduler().runTicks(100);
        server.disablePlugin(plugin);
    }
}
