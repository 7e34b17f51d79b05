/* Replacement for the maker's com.cisco.executor.ClockDaemon class, written from the project's calls. */
package com.cisco.executor;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs timed tasks on one daemon thread. A task that throws is logged and keeps its schedule.
 */
public class ClockDaemon {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final String name;
    private final Log log;
    private final ScheduledExecutorService scheduler;

    public ClockDaemon(String name, Log log) {
        this.name = name;
        this.log = log;
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Runs the task at firstTime (at once if that has passed) and then every 24 hours; when runNow
     * is true, also once right away.
     *
     * @return the id of the scheduled task
     */
    public Object executeDaily(String name, Date firstTime, Runnable task, boolean runNow) {
        Runnable run = () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                log.log("ModuleRunTimeFailure", LogLevels.ERROR, new Object[] {this.name, name, e});
            }
        };
        if (runNow) {
            scheduler.execute(run);
        }
        return scheduler.scheduleAtFixedRate(run, firstTime.getTime() - System.currentTimeMillis(), DAY,
                TimeUnit.MILLISECONDS);
    }
}
