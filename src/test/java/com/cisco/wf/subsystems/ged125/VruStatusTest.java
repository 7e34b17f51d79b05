/*
 * Checks how the operational status the subsystem's provider derives from the JTAPI subsystem's
 * state reaches the peer. After service control is initialised, a change goes out at once as
 * VRU_STATUS; before it, nothing is sent, and the value set meanwhile travels in
 * INIT_SERVICE_CTRL_VRU instead. Each test changes the JTAPI state through
 * SubsystemJTAPI.instance(), and the @After method puts it back to 2, so every test on the one
 * shared host starts from status 0. The provider's setters are also checked for rejecting
 * out-of-range values.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InitServiceCtrlVRU;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125VRUStatus;
import com.cisco.wf.subsystems.jtapi.SubsystemJTAPI;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.LoopbackPeer;

/** The operational status derived from the engine's subsystem states reaches the peer as VRU_STATUS. */
public class VruStatusTest {
    /**
     * Typed as SubsystemGED125 so the tests can reach its provider.
     */
    private static SubsystemGED125 subsystem;

    @BeforeClass
    public static void start() throws Exception {
        subsystem = (SubsystemGED125) LoopbackPeer.startHost().getSubsystem();
    }

    @After
    public void jtapiInService() {
        // Runs after a failing test too, so a state left at 3 or 6 cannot leak into the next test.
        SubsystemJTAPI.instance().setState(2);
    }

    /** Reads VRU_STATUS messages until one carries this status (a minute's report may come first). */
    private static Ged125VRUStatus expectStatus(LoopbackPeer peer, int status) throws Exception {
        // Messages with another status are dropped. If nothing more arrives, the read timeout
        // LoopbackPeer sets ends the wait rather than the loop.
        for (;;) {
            Ged125VRUStatus msg = peer.expect(Ged125VRUStatus.class);
            if (msg.operationalStatus == status) {
                return msg;
            }
        }
    }

    @Test
    public void statusChangeIsSentAtOnce() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            SubsystemJTAPI.instance().setState(6); // partial: 32, +1 for JTAPI itself not in service
            expectStatus(peer, 33);
            SubsystemJTAPI.instance().setState(2);
            // Back to state 2, the partial and JTAPI parts both clear, giving 0.
            expectStatus(peer, 0);
        }
    }

    @Test
    public void statusWaitsForServiceControlAndOtherJtapiStatesGive127() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            peer.expect(Ged125OpenConf.class);
            peer.expect(Ged125RegisterVariables.class);
            // Per this test's name, a JTAPI state other than those tried elsewhere yields 127.
            SubsystemJTAPI.instance().setState(3);
            // Polled on the provider, since with service control not yet initialised no message
            // shows the change.
            LoopbackPeer.await("status 127", () -> subsystem.provider.getOperationalStatus() == 127);
            peer.send("HEARTBEAT_REQ invokeid=2"); // its answer comes next: no VRU_STATUS before service control
            // expect reads the HEARTBEAT_CONF, which is not a VRU_STATUS, so its assertTrue
            // throws, and the message it builds names what arrived.
            AssertionError next = assertThrows(AssertionError.class, () -> peer.expect(Ged125VRUStatus.class));
            assertTrue(next.getMessage(), next.getMessage().contains("got HEARTBEAT_CONF"));
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=3");
            Ged125Message msg;
            // Skips the other initialisation messages (CONF, DATA, trunk groups, services) until
            // the VRU one.
            while (!((msg = peer.expect(Ged125Message.class)) instanceof Ged125InitServiceCtrlVRU)) {
            }
            // The status set before initialisation is reported here instead of in a VRU_STATUS of
            // its own.
            assertEquals(127, ((Ged125InitServiceCtrlVRU) msg).operationalStatus);
            peer.expect(Ged125InitServiceCtrlEnd.class);
            SubsystemJTAPI.instance().setState(2);
            // Once service control is up, the change is sent immediately.
            expectStatus(peer, 0);
        }
    }

    @Test
    public void refusesStatusOutOfRange() {
        // Rows of {selector, value}. A selector of 0 calls setOperationalStatus with 128 or -1,
        // one past 127 and one below zero. A selector of 17 calls setStatus with value 1.
        int[][] bad = {{0, 128}, {0, -1}, {17, 1}}; // {status variable index or 0 for operational, value}
        for (int[] b : bad) {
            try {
                if (b[0] == 0) {
                    subsystem.provider.setOperationalStatus(b[1]);
                } else {
                    subsystem.provider.setStatus(b[0], b[1]);
                }
                // fail throws AssertionError, which the catch below does not take, so an accepted
                // value ends the test.
                fail("accepted " + b[0] + "," + b[1]);
            } catch (IllegalArgumentException e) {
                // Every refusal must throw IllegalArgumentException with a message starting
                // "invalid".
                assertTrue(e.getMessage().startsWith("invalid"));
            }
        }
    }
}
