/* Replacement for the maker's com.cisco.executor.QueuedExecutor class, written from the project's calls. */
package com.cisco.executor;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Runs its tasks one at a time, in the order they were given, on its own daemon worker thread.
 * execute only queues the task. The first task starts the worker; with a keep-alive time the
 * worker ends once it has been idle that long, and the next task starts a new one. A task that
 * throws is logged and the worker goes on with the next.
 */
public class QueuedExecutor implements Executor {
    private final String name;
    private final Log log;
    private final Deque<Object[]> queue = new ArrayDeque<>();   // {name, task}
    private long keepAliveTime = -1;                            // negative: forever
    private Thread worker;
    private boolean shutdown;

    public QueuedExecutor(String name, Log log) {
        this.name = name;
        this.log = log;
    }

    public synchronized void setKeepAliveTime(long ms) {
        keepAliveTime = ms;
    }

    /**
     * Queues the task; after shutdown it is dropped.
     *
     * @throws InterruptedException if the calling thread is interrupted; the task is not queued
     */
    public synchronized void execute(String name, Runnable task) throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (shutdown) {
            return;
        }
        queue.addLast(new Object[] {name, task});
        if (worker == null) {
            worker = new Thread(this::work, this.name);
            worker.setDaemon(true);
            worker.start();
        } else {
            notify();
        }
    }

    /**
     * Drops the queued tasks; the worker ends after the task it is running, if any.
     */
    public synchronized void shutdownAfterProcessingCurrentTask() {
        shutdown = true;
        queue.clear();
        notify();
    }

    private void work() {
        while (true) {
            Object[] next;
            synchronized (this) {
                long end = System.currentTimeMillis() + keepAliveTime;
                while (queue.isEmpty() && !shutdown) {
                    long wait = (keepAliveTime < 0) ? 0 : end - System.currentTimeMillis();
                    if (keepAliveTime >= 0 && wait <= 0) {
                        break;
                    }
                    try {
                        wait(wait);
                    } catch (InterruptedException e) {
                        // nobody else owns this thread; keep waiting
                    }
                }
                if (queue.isEmpty() || shutdown) {
                    worker = null;
                    return;
                }
                next = queue.removeFirst();
            }
            try {
                ((Runnable) next[1]).run();
            } catch (Throwable t) {
                log.log("ModuleRunTimeFailure", LogLevels.ERROR, new Object[] {name, next[0], t});
            }
        }
    }
}
