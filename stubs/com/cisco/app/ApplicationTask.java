/* Stand-in for the host engine's class com.cisco.app.ApplicationTask, written from the project's calls. */
package com.cisco.app;

import com.cisco.wfapi.WFTask;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * One task of an application: the WFTask it runs, on its own thread once started. Interruptions
 * posted from other threads reach the task thread at its checkpoints (isInterrupting, subinvoke)
 * or, while it waits in doInterruptible, through the action's interrupt.
 */
public class ApplicationTask {
    private static final AtomicLong IDS = new AtomicLong();
    private static final ThreadLocal<ApplicationTask> CURRENT = new ThreadLocal<>();

    private final long id = IDS.incrementAndGet();
    private final Application application;
    private final ApplicationTrigger trigger;
    private final WFTask task;
    private boolean active = true;
    private ApplicationInterruption pending;
    private InterruptibleAction action;
    private Throwable exception;

    ApplicationTask(Application application, ApplicationTrigger trigger, WFTask task) {
        this.application = application;
        this.trigger = trigger;
        this.task = task;
        if (task instanceof WFAbstractAppTask) {
            ((WFAbstractAppTask)task).task = this;
        }
    }

    /** The task whose thread is the calling thread, or null. */
    public static ApplicationTask current() {
        return CURRENT.get();
    }

    public long getId() {
        return id;
    }

    public Application getApplication() {
        return application;
    }

    ApplicationTrigger getTrigger() {
        return trigger;
    }

    /** Launcher's hook: runs the task on a new thread; done gets null or what the task threw. */
    public Thread start(final Consumer<Throwable> done) {
        Thread thread = new Thread(() -> {
            CURRENT.set(this);
            try {
                task.execute();
            } catch (Throwable t) {
                exception = t;
            } finally {
                synchronized (this) {
                    active = false;
                }
                CURRENT.remove();
                if (done != null) {
                    done.accept(exception);
                }
            }
        }, "Task-" + id);
        thread.start();
        return thread;
    }

    public synchronized boolean isActive() {
        return active;
    }

    /** What the task threw, once ended; null otherwise. */
    public synchronized Throwable getException() {
        return exception;
    }

    /** Checkpoint: throws the interruption posted to this task, if any. */
    public boolean isInterrupting() {
        ApplicationInterruption i;
        synchronized (this) {
            i = pending;
            pending = null;
        }
        if (i != null && !i.isCleared()) {
            throw i;
        }
        return false;
    }

    public void interrupt(ApplicationInterruption interruption) throws InterruptedException, ApplicationTaskInactiveException {
        synchronized (this) {
            if (!active) {
                throw new ApplicationTaskInactiveException("task " + id + " is not active");
            }
            if (action == null) {
                pending = interruption;
                return;
            }
            action.interrupt(interruption);
        }
    }

    public Object doInterruptible(InterruptibleAction action) throws InterruptedException {
        synchronized (this) {
            if (pending != null && !pending.isCleared()) {
                action.interrupt(pending);
            }
            pending = null;
            this.action = action;
        }
        try {
            return action.run();
        } finally {
            synchronized (this) {
                this.action = null;
            }
        }
    }
}
