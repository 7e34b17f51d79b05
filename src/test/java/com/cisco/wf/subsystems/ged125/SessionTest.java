/*
 * Checks that the subsystem keeps at most one session, refuses requests made outside one, and ends
 * the session when the peer closes or stays silent past its idle timeout. The provider's events
 * are collected from the start. The open helper clears them and marks the log's length once the
 * session is in service, so assertLost looks only at what came after that point. A lost session is
 * confirmed by an out-of-service event, the partial-service state, an inactive provider and a
 * logged session loss.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.ged125.ProvEv;
import com.cisco.ged125.ProvOutOfServiceEv;
import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125FailureConf;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.LoopbackPeer;

/** One session at a time, and its end when the peer goes away or falls silent. */
public class SessionTest {
    /**
     * Written by the provider's observer and read by the waits in assertLost. The copy-on-write
     * list lets the stream there run while events are still being added.
     */
    private static final List<ProvEv> events = new CopyOnWriteArrayList<>();
    private static ByteArrayOutputStream log;
    /**
     * Length of the log at the moment the current session came into service; only the text after
     * it is searched.
     */
    private static int mark;
    private static WFGenericSubsystem subsystem;

    @BeforeClass
    public static void start() throws Exception {
        log = LoopbackPeer.captureLog();
        subsystem = LoopbackPeer.startHost().getSubsystem();
        SubsystemGED125.instance().provider.addObserver(events::add);
    }

    @Test
    public void refusesRequestsOutsideOneOpenSession() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            // Before any OPEN_REQ, both a heartbeat and a service control request are refused.
            peer.send("HEARTBEAT_REQ invokeid=1");
            assertEquals(4, peer.expect(Ged125FailureConf.class).status);
            peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
            assertEquals(4, peer.expect(Ged125DialogueFailureConf.class).errorCode);
            // Version 7 is refused, while version 3 is accepted with service control alone.
            peer.send("OPEN_REQ invokeid=3 versionnumber=7 idletimeout=30000");
            assertEquals(1, peer.expect(Ged125FailureConf.class).status);
            peer.send("OPEN_REQ invokeid=4 versionnumber=3 idletimeout=30000");
            Ged125OpenConf conf = peer.expect(Ged125OpenConf.class);
            assertTrue(conf.useServiceControl);
            assertFalse(conf.useEventFeed || conf.useCallRouting || conf.useTimeSynch);
            peer.expect(Ged125RegisterVariables.class);
            // A second OPEN_REQ on a session that is already open is refused, with a status
            // different from the one for the unsupported version.
            peer.send("OPEN_REQ invokeid=5 versionnumber=6 idletimeout=30000");
            assertEquals(2, peer.expect(Ged125FailureConf.class).status);
        }
    }

    @Test
    public void sessionEndsWhenPeerClosesAndANewOneOpens() throws Exception {
        // Closing the peer ends the session. The later open on a new connection must succeed,
        // which shows the old session was released.
        open(4, 30000).close();
        assertLost();
        open(5, 30000).close();
    }

    @Test
    public void sessionEndsWhenPeerIsSilentPastItsIdleTimeout() throws Exception {
        // With an idle timeout of 500 ms and nothing sent, the subsystem ends the session on its
        // own.
        LoopbackPeer peer = open(6, 500);
        assertLost();
        try {
            // Reading after the session is lost must hit the closed socket, as either a
            // SocketException or an EOFException. Any message that arrives fails the test.
            peer.expect(Ged125Message.class);
            fail("connection still open");
        } catch (SocketException | EOFException closed) {
            peer.close();
        }
    }

    private static LoopbackPeer open(int version, int idleTimeout) throws Exception {
        LoopbackPeer peer = new LoopbackPeer();
        peer.send("OPEN_REQ invokeid=1 versionnumber=" + version + " idletimeout=" + idleTimeout);
        peer.expect(Ged125OpenConf.class);
        peer.expect(Ged125RegisterVariables.class);
        // Events and the log mark are reset only after the session is in service, so the open's
        // own events and log lines don't count toward assertLost.
        LoopbackPeer.await("in service", () -> subsystem.getState() == 2);
        events.clear();
        mark = log.size();
        return peer;
    }

    private static void assertLost() throws InterruptedException {
        LoopbackPeer.await("out-of-service event", () -> events.stream().anyMatch(e -> e instanceof ProvOutOfServiceEv));
        LoopbackPeer.await("partial service", () -> subsystem.getState() == 6);
        assertFalse(SubsystemGED125.instance().provider.isActive());
        assertTrue(log.toString().substring(mark).contains("ICM_SESSION_LOST"));
    }
}
