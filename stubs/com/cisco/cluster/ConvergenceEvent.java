/* Stand-in for the host engine's class com.cisco.cluster.ConvergenceEvent, written from the project's calls. */
package com.cisco.cluster;

public class ConvergenceEvent {
    private final String service;

    ConvergenceEvent(String service) {
        this.service = service;
    }

    public String toString() {
        return "ConvergenceEvent[" + service + "]";
    }
}
