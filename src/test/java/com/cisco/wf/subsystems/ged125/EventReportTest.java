/*
 * Drives calls from the host through the loopback peer and checks which EVENT_REPORT the peer
 * receives: a hang-up before the dialogue had any instruction, a hang-up after a RUN_SCRIPT, and
 * an answered call that its task ends. One host is started for the whole class and shared. Each
 * test gets a fresh peer with service control initialised, and that peer is closed after the test.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;

import com.cisco.ged125.io.Ged125RunScriptResult;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** EVENT_REPORTs of a call's end and of its answer. */
public class EventReportTest {
    private static HostLauncher host;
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

    @Test
    public void hangUpIsAbandonBeforeAnInstructionAndDisconnectAfterOne() throws Exception {
        // ConnectTest.call returns the dialogue id, which is also the id that the host's hangup
        // command takes.
        int d = ConnectTest.call(host, peer, "postrouting");
        host.command("hangup " + d);
        ConnectTest.report(peer, 5, null);     // ABANDON
        d = ConnectTest.call(host, peer, "postrouting");
        // Giving the dialogue an instruction is what turns the later hang-up from ABANDON into
        // DISCONNECT. The script's result is read first so that the next expected message is the
        // report.
        CancelTest.runScript(peer, d, 1, 1, "BasicQ");
        peer.expect(Ged125RunScriptResult.class);
        host.command("hangup " + d);
        ConnectTest.report(peer, 6, 2);        // DISCONNECT, CALL_ABANDONED (the caller's side)
    }

    @Test
    public void answeredCallReportsAnswerThenItsNormalEnd() throws Exception {
        int d = ConnectTest.call(host, peer, "postrouting");
        peer.send("CONNECT dialogueid=" + d + " sendseqno=1 labeltype=NORMAL label=hello.wav");
        ConnectTest.report(peer, 4, null);     // ANSWER, before the prompt
        ConnectTest.report(peer, 6, 1);        // DISCONNECT, NORMAL_COMPLETION: the task ends the call
    }
}
