/* Stand-in for the host engine's class com.cisco.cluster.Cluster, written from the project's calls. */
package com.cisco.cluster;

import java.util.HashMap;
import java.util.Map;

/** A cluster of one node, the master. */
public class Cluster {
    private static final Cluster CLUSTER = new Cluster();

    private final ClusterService local = new ClusterService();
    private final Map<String, Convergence> convergences = new HashMap<>();

    public static Cluster getCluster() {
        return CLUSTER;
    }

    public ClusterService getLocalService() {
        return local;
    }

    /** The convergence of the named service. */
    public synchronized Convergence getConvergence(String service) {
        return convergences.computeIfAbsent(service, Convergence::new);
    }
}
