/*
 * Queues RUN_SCRIPT_REQ messages on one postrouting call and sends CANCEL messages naming a
 * request's invoke id, checking the DIALOGUE_FAILURE_CONF each gets back. A request still queued
 * or running is answered with its own invoke id and code 34. A request that already finished gets
 * the CANCEL's own invoke id with code 16. runScript and expectConf are also used by other tests
 * of this package.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;

import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125RunScriptResult;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** CANCEL of a script request; the VRU script Slow's workflow takes ten seconds unless interrupted. */
public class CancelTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost("vru.scripts=BasicQ,Slow", "vru.script.Slow.script=Slow.aef",
                "workflow.Slow.aef.wait=10000");
    }

    /**
     * Callers pass seq themselves, one more than the dialogue's previous message, since a skipped
     * number fails the dialogue.
     */
    static void runScript(LoopbackPeer peer, int dialogue, int seq, int invokeId, String script) throws IOException {
        peer.send("RUN_SCRIPT_REQ dialogueid=" + dialogue + " sendseqno=" + seq + " invokeid=" + invokeId
                + " scriptid=" + script + " scriptconfiguration=x");
    }

    static void expectConf(LoopbackPeer peer, long invokeId, int errorCode) throws IOException {
        Ged125DialogueFailureConf conf = peer.expect(Ged125DialogueFailureConf.class);
        assertEquals(invokeId, conf.invokeId);
        assertEquals(errorCode, conf.errorCode);
    }

    @Test
    public void cancelOfARunningOrQueuedScriptAnswersItsRequestCancelled() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            int d = ConnectTest.call(host, peer, "postrouting");
            runScript(peer, d, 1, 20, "Slow");
            // Request 21 waits behind Slow, whose workflow holds the call for ten seconds.
            runScript(peer, d, 2, 21, "BasicQ");
            peer.send("CANCEL dialogueid=" + d + " sendseqno=3 invokeid=22 requestid=21");
            expectConf(peer, 21, 34);   // queued behind Slow
            peer.send("CANCEL dialogueid=" + d + " sendseqno=4 invokeid=23 requestid=20");
            expectConf(peer, 20, 34);   // running: its workflow is interrupted
            // Sequence 5 continues the numbering, because the CANCEL messages count too.
            runScript(peer, d, 5, 24, "BasicQ");
            assertEquals(24, peer.expect(Ged125RunScriptResult.class).invokeId);   // and nothing for 21
            host.command("hangup " + d);
        }
    }

    @Test
    public void cancelOfAFinishedRequestNamesNoRequest() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.initServiceControl();
            int d = ConnectTest.call(host, peer, "postrouting");
            runScript(peer, d, 1, 30, "BasicQ");
            assertEquals(30, peer.expect(Ged125RunScriptResult.class).invokeId);
            peer.send("CANCEL dialogueid=" + d + " sendseqno=2 invokeid=31 requestid=30");
            // The confirm carries the CANCEL's invoke id 31, not the finished request's 30.
            expectConf(peer, 31, 16);
            host.command("hangup " + d);
        }
    }
}
