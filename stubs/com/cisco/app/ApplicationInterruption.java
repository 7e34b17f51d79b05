/* Stand-in for the host engine's class com.cisco.app.ApplicationInterruption, written from the project's calls. */
package com.cisco.app;

/**
 * An interruption posted to a running task with ApplicationTask.interrupt: the task thread receives
 * this same instance at its next checkpoint, unless it was cleared before.
 */
public class ApplicationInterruption extends ApplicationException {
    private volatile boolean cleared;

    public ApplicationInterruption(String message) {
        super(message);
    }

    public ApplicationInterruption(String message, Throwable detail) {
        super(message, detail);
    }

    /** Withdraws this interruption: a task that has not yet received it no longer will. */
    public void clear() {
        cleared = true;
    }

    boolean isCleared() {
        return cleared;
    }
}
