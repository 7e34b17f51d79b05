/*
 * Starts a host with the event data feed on and opens one session after another on a single
 * connection. Between sessions it changes the ICM configuration and reloads it. This checks that
 * each OPEN_CONF reflects the row as it stands when the session opens, not as it stood when the
 * host started. The order matters: each session is closed before the configuration changes, and
 * the last reload leaves the final OPEN_REQ refused.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125CloseConf;
import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;

import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** Each new session gets the facilities of the ICM subsystem row as it stands. */
public class FacilitiesTest {
    @Test
    public void sessionGetsTheFacilitiesOfTheIcmRow() throws Exception {
        HostLauncher host = LoopbackPeer.startHost("icm.event.datafeed=true");
        try (LoopbackPeer peer = new LoopbackPeer()) {
            // Version 3 gets service control even though the event feed is configured on.
            Ged125OpenConf conf = open(peer, 3);
            assertTrue(conf.useServiceControl);
            assertFalse("version 3 drops the event feed beside service control", conf.useEventFeed);
            peer.send("CLOSE_REQ invokeid=2 status=E_NO_ERROR");
            peer.expect(Ged125CloseConf.class);

            // With service control turned off, a version-5 session gets the event feed and call
            // routing but not service control. So the INIT_SERVICE_CTRL_REQ that follows is
            // answered with a dialogue failure, not an INIT_SERVICE_CTRL_END.
            LoopbackPeer.reconfigure("icm.service.control=false");
            host.command("reload icm");
            conf = open(peer, 5);
            assertTrue(conf.useEventFeed && conf.useCallRouting);
            assertFalse(conf.useServiceControl);
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=3");
            assertEquals(17, peer.expect(Ged125DialogueFailureConf.class).errorCode);
            peer.send("CLOSE_REQ invokeid=4 status=E_NO_ERROR");
            peer.expect(Ged125CloseConf.class);

            // After this reload the open request gets a failure confirmation instead of an
            // OPEN_CONF, so there is no session left to close before the peer is closed.
            LoopbackPeer.reconfigure("icm.event.datafeed=false");
            host.command("reload icm");
            peer.send("OPEN_REQ invokeid=5 versionnumber=6 idletimeout=30000");
            assertEquals(3, peer.expect(Ged125FailureConf.class).status);
        }
    }

    /**
     * Sends an OPEN_REQ with the given version and reads both replies, OPEN_CONF and then
     * REGISTER_VARIABLES. The caller's next expect therefore sees only what comes after them.
     */
    private static Ged125OpenConf open(LoopbackPeer peer, int version) throws Exception {
        peer.send("OPEN_REQ invokeid=1 versionnumber=" + version + " idletimeout=30000");
        Ged125OpenConf conf = peer.expect(Ged125OpenConf.class);
        peer.expect(Ged125RegisterVariables.class);
        return conf;
    }
}
