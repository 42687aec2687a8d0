// Stand-in: no registry here serves the Paper API. Only what PollIt calls.
package org.bukkit.scheduler;

/** A repeating task; the stand-in server runs it when its next tick comes. */
public class BukkitTask {
    public final Runnable runnable;
    public final long period;
    public long nextTick;
    private boolean cancelled;

    public BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
