/*
 * Opens a service control session on a fresh loopback peer for each test. Each test starts a call
 * with a host command and sends CONNECT, CONNECT_TO_RESOURCE or TEMPORARY_CONNECT, then reads the
 * EVENT_REPORT or DIALOGUE_FAILURE_EVENT that follows. Other tests of this package use the static
 * helpers. call takes the dialogue id from the host's answer and checks it against the peer's
 * first message; report checks one event; awaitAllChannelsIdle waits until no call control channel
 * is busy.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.ged125.io.Ged125DialogueFailureEvent;
import com.cisco.ged125.io.Ged125EventReport;
import com.cisco.ged125.io.Ged125NewCall;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.cisco.ged125.io.Ged125ResourceConnected;
import com.cisco.ged125.io.Ged125ServiceControlMessage;

import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** CONNECT by label type and its failures, CONNECT_TO_RESOURCE and TEMPORARY_CONNECT (shipped configuration: redirect, no consult). */
public class ConnectTest {
    private static HostLauncher host;
    /**
     * A new peer for each test, closed afterwards, so every test begins with its own session.
     */
    private LoopbackPeer peer;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost();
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

    /** A call arrives for the application and the peer reads its first message; returns the dialogue id. */
    static int call(HostLauncher host, LoopbackPeer peer, String app) throws IOException {
        String answer = host.command("call " + app + " ani=5551234 dnis=8000 dialed=8000");
        // The host answers with text starting with contact, a number and a space; that number is
        // the dialogue id the peer sees.
        Matcher m = Pattern.compile("^contact (\\d+) ").matcher(answer);
        assertTrue(answer, m.find());
        int dialogue = Integer.parseInt(m.group(1));
        // A translation call reaches the peer as REQUEST_INSTRUCTION and any other application as
        // NEW_CALL; both carry the dialogue id in their service control header.
        Class<? extends Ged125ServiceControlMessage> first = app.equals("translation") ? Ged125RequestInstruction.class : Ged125NewCall.class;
        assertEquals(dialogue, peer.expect(first).schdr.dialogueId);
        return dialogue;
    }

    /** Reads an EVENT_REPORT of that event code and cause (null: none). */
    static void report(LoopbackPeer peer, int eventCode, Integer cause) throws IOException {
        Ged125EventReport report = peer.expect(Ged125EventReport.class);
        assertEquals(eventCode, report.eventCode);
        assertEquals(cause, report.causeCode);
    }

    static void awaitAllChannelsIdle() throws InterruptedException {
        LoopbackPeer.await("every channel idle", () -> {
            // Only channel group 1 of CallControlChannel is checked; a channel in any state but
            // Idle keeps the wait going.
            for (Iterator i = Group.getGroup(CallControlChannel.class, 1).getChannels(); i.hasNext(); ) {
                if (!(((Channel)i.next()).getState() instanceof Channel.Idle)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void transfersToTheLabelAndReportsTheTransferredEnd() throws Exception {
        int d = call(host, peer, "postrouting");
        peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=NORMAL label=6001");
        report(peer, 6, 3);     // DISCONNECT, CALL_TRANSFERRED; a redirect is not answered first
    }

    @Test
    public void busyAndRingLabelsAnswerThenDisconnectWithTreatment() throws Exception {
        // Each label type gets its own call, so each is a new dialogue and its sequence numbers
        // start again at 1.
        for (String type : new String[] { "BUSY", "RING" }) {
            int d = call(host, peer, "postrouting");
            peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=" + type + " label=x");
            report(peer, 4, null);  // ANSWER
            report(peer, 6, 3);     // DISCONNECT; a treatment is reported as cause 3
        }
    }

    @Test
    public void defaultLabelRunsTheDefaultTreatment() throws Exception {
        int d = call(host, peer, "postrouting");
        peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=DEFAULT label=x");
        report(peer, 4, null);
        report(peer, 6, 3);     // the call ends through DefaultTreatmentRequest: cause 3
    }

    @Test
    public void failedConnectsLeaveTheCallWaitingForTheNextLabel() throws Exception {
        int d = call(host, peer, "postrouting");
        // ECC 5 is user.connect.script.name: no VRU script of that name
        peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=NORMAL label=6001 ecc_5=Nope");
        report(peer, 1, null);  // CONNECT_FAILURE
        // Sequence 2, because the failed CONNECT still counted and the call still waits for a
        // label.
        peer.send("CONNECT dialogueid=" + d + " sendseqno=2 labeltype=NORMAL label=agent");
        report(peer, 7, null);  // CONNECT_INVALID (channel reason 6)
        peer.send("CONNECT dialogueid=" + d + " sendseqno=3 labeltype=NORMAL label=*6001");
        report(peer, 6, 3);     // take back and transfer
    }

    @Test
    public void refusedInstructionsFailTheDialogueAndEndTheCall() throws Exception {
        int d = call(host, peer, "postrouting");
        peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=PAUSE_QUERY label=x");
        // PAUSE_QUERY is refused, failing the dialogue with code 12 instead of any event report.
        assertEquals(12, peer.expect(Ged125DialogueFailureEvent.class).errorCode);

        // A second dialogue on the same peer; a translation call starts with REQUEST_INSTRUCTION.
        d = call(host, peer, "translation");
        peer.send("CONNECT_TO_RESOURCE dialogueid=" + d + " sendseqno=1 label=7000");
        // CONNECT_TO_RESOURCE is answered with RESOURCE_CONNECTED for the same dialogue.
        assertEquals(d, peer.expect(Ged125ResourceConnected.class).schdr.dialogueId);
        peer.send("TEMPORARY_CONNECT dialogueid=" + d + " sendseqno=2 label=7000 correlationid=9");
        // TEMPORARY_CONNECT fails the dialogue with code 14.
        assertEquals(14, peer.expect(Ged125DialogueFailureEvent.class).errorCode);
        // Both refused dialogues end their calls; the test waits until every channel is back to
        // Idle.
        awaitAllChannelsIdle();
    }
}
