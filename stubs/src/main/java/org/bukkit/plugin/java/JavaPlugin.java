// Stand-in for the Bukkit server API: the base of a plugin's main class. Server.loadPlugin creates
// it, hands it the server and its data folder, and enables it.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;

    public final void initialize(Server server, File dataFolder) {
        this.server = server; this.dataFolder = dataFolder;
    }

    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public abstract void onEnable();
    public abstract void onDisable();
}
