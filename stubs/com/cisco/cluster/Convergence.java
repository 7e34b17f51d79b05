/* Stand-in for the host engine's class com.cisco.cluster.Convergence, written from the project's calls. */
package com.cisco.cluster;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Convergence {
    private final String service;
    private final List<ConvergenceAdapter> listeners = new CopyOnWriteArrayList<>();

    Convergence(String service) {
        this.service = service;
    }

    public void addConvergenceListener(ConvergenceAdapter listener) {
        listeners.add(listener);
    }

    /** Launcher's hook: the cluster converged again (convergenceStarted, then convergenceCompleted). */
    public void converge() {
        ConvergenceEvent event = new ConvergenceEvent(service);
        for (ConvergenceAdapter l : listeners) {
            l.convergenceStarted(event);
        }
        for (ConvergenceAdapter l : listeners) {
            l.convergenceCompleted(event);
        }
    }
}
