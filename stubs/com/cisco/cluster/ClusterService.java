/* Stand-in for the host engine's class com.cisco.cluster.ClusterService, written from the project's calls. */
package com.cisco.cluster;

/** This node's service in the cluster: the master. */
public class ClusterService {
    public boolean isMaster() {
        return true;
    }
}
