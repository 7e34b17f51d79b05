/* Replacement for the maker's com.cisco.executor.Executor interface, written from the project's calls. */
package com.cisco.executor;

/**
 * Runs named tasks.
 */
public interface Executor {
    /**
     * Hands the task over to be run; the name labels it in traces.
     *
     * @throws InterruptedException if the calling thread is interrupted
     */
    void execute(String name, Runnable task) throws InterruptedException;
}
