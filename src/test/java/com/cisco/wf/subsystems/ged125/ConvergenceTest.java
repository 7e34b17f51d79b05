/*
 * Holds a server socket on a free port so the port the host is told to use for the VRU is taken at
 * start. It then runs every convergence the cluster keeps, read from its private convergences map
 * through ScriptConfigTest.field, and checks the subsystem's state afterwards.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Convergence;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.Test;

import standin.LoopbackPeer;

/** A convergence of the cluster re-sends the statuses, also when the start could not open the VRU port. */
public class ConvergenceTest {
    @Test
    public void convergenceAfterAStartOnATakenPortLeavesTheSubsystemOutOfService() throws Exception {
        // The try-with-resources block keeps the port taken until the assertion has run.
        try (ServerSocket taken = new ServerSocket(0)) {
            WFGenericSubsystem subsystem = LoopbackPeer.startHost("icm.vru.port=" + taken.getLocalPort()).getSubsystem();
            // every convergence the subsystem listens to, as the engine's cluster would run it
            for (Object convergence : ((Map<?, ?>) ScriptConfigTest.field(Cluster.getCluster(), "convergences")).values()) {
                ((Convergence) convergence).converge();
            }
            assertEquals(3, subsystem.getState());
        }
    }
}
