// Stand-in for the Bukkit server API: runs delayed and repeating tasks on ticks that the host
// advances. A task with delay d runs on the d-th tick after it was scheduled (delay 0: the next).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable task;
        final long period;
        long due;

        Task(JavaPlugin plugin, Runnable task, long due, long period) { this.plugin = plugin; this.task = task; this.due = due; this.period = period; }
    }

    private final List<Task> tasks = new ArrayList<Task>();
    private long tick;

    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(plugin, task, tick + delay, 0));
    }

    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, tick + delay, period));
    }

    public void cancelTasks(JavaPlugin plugin) { tasks.removeIf(t -> t.plugin == plugin); }

    public void runTicks(int count) {
        for (int i = 0; i < count; i++) {
            tick++;
            for (Task t : new ArrayList<Task>(tasks)) {
                if (t.due > tick) continue;
                if (t.period > 0) t.due += t.period; else tasks.remove(t);
                t.task.run();
            }
        }
    }
}
