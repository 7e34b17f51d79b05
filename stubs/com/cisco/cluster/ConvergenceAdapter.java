/* Stand-in for the host engine's class com.cisco.cluster.ConvergenceAdapter, written from the project's calls. */
package com.cisco.cluster;

public class ConvergenceAdapter {
    public void convergenceStarted(ConvergenceEvent event) {
    }

    public void convergenceCompleted(ConvergenceEvent event) {
    }

    public void convergenceRemoved(ConvergenceEvent event) {
    }
}
