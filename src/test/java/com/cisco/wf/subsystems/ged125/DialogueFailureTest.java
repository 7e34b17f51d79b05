/*
 * Each test opens a service control session on a new peer and drives a call toward a dialogue
 * failure. The failures are: no instruction for a translation call within the one second idle
 * timeout, a script request on an unknown dialogue or out of sequence, a DIALOGUE_FAILURE_EVENT
 * from the peer, and a microapp request. expectEvent checks the dialogue and the error code of the
 * next failure event.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;

import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125RunScriptResult;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** Dialogue failures both ways, and microapp requests refused; translation calls time out after one second. */
public class DialogueFailureTest {
    private static HostLauncher host;
    private LoopbackPeer peer;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost("application.translation.idle.timeout=1000");
    }

    @Before
    public void open() throws Exception {
        peer = new LoopbackPeer();
        peer.initServiceControl();
    }

    @After
    public void close() throws Exception {
        peer.close();
    }

    private void expectEvent(int dialogue, int errorCode) throws Exception {
        Ged125DialogueFailureEvent event = peer.expect(Ged125DialogueFailureEvent.class);
        assertEquals(dialogue, event.schdr.dialogueId);
        assertEquals(errorCode, event.errorCode);
    }

    @Test
    public void noInstructionWithinTheIdleTimeoutFailsTheDialogueAndEndsTheTask() throws Exception {
        int d = ConnectTest.call(host, peer, "translation");
        // The peer sends nothing after REQUEST_INSTRUCTION, so after a second the host fails the
        // dialogue with code 10.
        expectEvent(d, 10);
        ConnectTest.awaitAllChannelsIdle();
    }

    @Test
    public void unknownDialogueAndOutOfSequenceMessagesAreRefused() throws Exception {
        CancelTest.runScript(peer, 999, 1, 1, "BasicQ");
        // Dialogue 999 was never opened, so the event carries that id and code 33.
        expectEvent(999, 33);
        int d = ConnectTest.call(host, peer, "postrouting");
        // Sequence 2 skips the expected 1, giving code 12.
        CancelTest.runScript(peer, d, 2, 2, "BasicQ");
        expectEvent(d, 12);
        ConnectTest.awaitAllChannelsIdle();     // the call is aborted and its task ends
    }

    @Test
    public void incomingFailureEventEndsTheTask() throws Exception {
        int d = ConnectTest.call(host, peer, "postrouting");
        peer.send("DIALOGUE_FAILURE_EVENT dialogueid=" + d + " sendseqno=1 errorcode=E_UNSPECIFIED_FAILURE");
        ConnectTest.awaitAllChannelsIdle();
    }

    @Test
    public void microappRequestIsRefusedAndTheDialogueGoesOn() throws Exception {
        int d = ConnectTest.call(host, peer, "postrouting");
        peer.send("MICROAPP_PLAY dialogueid=" + d + " sendseqno=1 invokeid=5 bargein=false");
        // The refusal comes as a confirm for invoke id 5 with code 12, not as a failure event, so
        // the next script request, with sequence 2, still runs.
        CancelTest.expectConf(peer, 5, 12);
        CancelTest.runScript(peer, d, 2, 6, "BasicQ");
        assertEquals(6, peer.expect(Ged125RunScriptResult.class).invokeId);
        host.command("hangup " + d);
    }
}
