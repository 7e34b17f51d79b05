/*
 * Starts a host with SubsystemGED125.consult.transfer set and checks that a NORMAL CONNECT on a
 * postrouting call is reported as ANSWER and then DISCONNECT with cause 3. Under the redirect that
 * ConnectTest uses, the same CONNECT is reported only as the DISCONNECT.
 */
package com.cisco.wf.subsystems.ged125;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** With consult.transfer on, a CONNECT to a destination is a consult transfer. */
public class ConsultTransferTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost("SubsystemGED125.consult.transfer=true");
    }

    @Test
    public void consultTransferIsAnsweredThenEndsTransferred() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            int d = ConnectTest.call(host, peer, "postrouting");
            peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=NORMAL label=6001");
            ConnectTest.report(peer, 4, null);  // ANSWER, when the destination answers the consult call
            ConnectTest.report(peer, 6, 3);     // DISCONNECT, CALL_TRANSFERRED
        }
    }
}
