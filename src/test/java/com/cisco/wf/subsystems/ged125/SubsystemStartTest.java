/*
 * Starts the host once for the class and plays the peer over a loopback socket against the
 * subsystem it returns. A version 6 OPEN_REQ is answered with OPEN_CONF and then
 * REGISTER_VARIABLES, after which the subsystem's state moves from 3 to 2; heartbeat and close
 * requests are then answered with their invoke ids. A version 2 open is refused with FAILURE_CONF.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125CloseConf;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.LoopbackPeer;

/** The subsystem started as the engine starts it serves a session on its VRU port. */
public class SubsystemStartTest {
    private static WFGenericSubsystem subsystem;

    @BeforeClass
    public static void start() throws Exception {
        subsystem = LoopbackPeer.startHost().getSubsystem();
    }

    @Test
    public void servesSessionAndGoesInService() throws Exception {
        // Checked before this test opens its own session.
        assertEquals(3, subsystem.getState());
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            Ged125OpenConf conf = peer.expect(Ged125OpenConf.class);
            assertEquals(1, conf.invokeId);
            assertTrue(conf.useServiceControl);
            peer.expect(Ged125RegisterVariables.class);
            // The state changes apart from the replies already read, so it is polled for up to
            // five seconds rather than read once.
            LoopbackPeer.await("in service", () -> subsystem.getState() == 2);

            peer.send("HEARTBEAT_REQ invokeid=2");
            assertEquals(2, peer.expect(Ged125HeartbeatConf.class).invokeId);
            peer.send("CLOSE_REQ invokeid=3 status=E_NO_ERROR");
            assertEquals(3, peer.expect(Ged125CloseConf.class).invokeId);
        }
    }

    @Test
    public void refusesUnsupportedVersion() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=2 idletimeout=30000");
            // Only the status is checked here, not the invoke id.
            assertEquals(1, peer.expect(Ged125FailureConf.class).status);
        }
    }
}
