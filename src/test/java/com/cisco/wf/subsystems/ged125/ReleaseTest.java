/*
 * Places a PostRouting call, has the peer send RELEASE with a cause other than normal, and checks
 * that the call is reported as a normal DISCONNECT and that every channel is idle afterwards.
 */
package com.cisco.wf.subsystems.ged125;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** RELEASE disconnects the call. */
public class ReleaseTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost();
    }

    @Test
    public void releaseDisconnectsTheCallWithNormalCause() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            int d = ConnectTest.call(host, peer, "postrouting");
            peer.send("RELEASE dialogueid=" + d + " sendseqno=1 cause=NO_ROUTE_TO_DESTINATION");
            ConnectTest.report(peer, 6, 1);     // DISCONNECT, NORMAL_COMPLETION: the RELEASE cause is not used
            // Waiting for idle channels checks that the release also freed the call's port, not
            // only that it reported the end.
            ConnectTest.awaitAllChannelsIdle();
        }
    }
}
