// Stand-in for the Paper server API: runs tasks on a virtual clock of ticks that the console advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final JavaPlugin plugin;
        final Runnable body;
        final long period;
        final long order;
        long due;

        Task(JavaPlugin plugin, Runnable body, long due, long period, long order) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
            this.order = order;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> asyncTasks = new ArrayList<>();
    private long currentTick;
    private long scheduled;

    /** A delay below one tick runs on the next tick. */
    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, currentTick + Math.max(1, delay), period, scheduled++));
    }

    public synchronized void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        Thread thread = new Thread(task, plugin.getName() + " async task");
        asyncTasks.add(thread);
        thread.start();
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    /** Waits for the asynchronous tasks started so far, then advances the clock, running what falls due. */
    public void tick(int ticks) throws InterruptedException {
        List<Thread> started;
        synchronized (this) {
            started = new ArrayList<>(asyncTasks);
            asyncTasks.clear();
        }
        for (Thread thread : started) thread.join();
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List<Task> due = new ArrayList<>(tasks.stream().filter(task -> task.due <= currentTick).toList());
            due.sort(Comparator.comparingLong((Task task) -> task.due).thenComparingLong(task -> task.order));
            for (Task task : due) {
                if (!tasks.contains(task)) continue;
                if (task.period > 0) task.due += task.period;
                else tasks.remove(task);
                try {
                    task.body.run();
                } catch (RuntimeException e) {
                    task.plugin.getLogger().warning("Task threw an exception: " + e);
                    e.printStackTrace();
                }
            }
        }
    }
}
