// Stand-in for the Bukkit server API: keeps the registered listeners and hands each event to those
// of its type, lower priority first, through that type's method.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockListener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityListener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerListener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Registration(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {}

    private final List<Registration> registrations = new ArrayList<Registration>();

    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, JavaPlugin plugin) {
        registrations.add(new Registration(type, listener, priority, plugin));
        registrations.sort(Comparator.comparing(Registration::priority));
    }

    public void unregisterEvents(JavaPlugin plugin) { registrations.removeIf(r -> r.plugin() == plugin); }

    public <T extends Event> T callEvent(T event) {
        // A listener that throws stops the remaining listeners and passes the exception to the
        // caller; Bukkit catches and logs such exceptions and goes on.
        for (Registration r : new ArrayList<Registration>(registrations)) {
            if (r.type() != event.getType()) continue;
            switch (event.getType()) {
                case BLOCK_PLACE: ((BlockListener) r.listener()).onBlockPlace((BlockPlaceEvent) event); break;
                case BLOCK_BREAK: ((BlockListener) r.listener()).onBlockBreak((BlockBreakEvent) event); break;
                case PLAYER_INTERACT: ((PlayerListener) r.listener()).onPlayerInteract((PlayerInteractEvent) event); break;
                case PLAYER_PICKUP_ITEM: ((PlayerListener) r.listener()).onPlayerPickupItem((PlayerPickupItemEvent) event); break;
                case PLAYER_MOVE: ((PlayerListener) r.listener()).onPlayerMove((PlayerMoveEvent) event); break;
                case ENTITY_DAMAGE: ((EntityListener) r.listener()).onEntityDamage((EntityDamageEvent) event); break;
            }
        }
        return event;
    }
}
