/*
 * Checks how a call placed with the host's call command opens its dialogue with the peer. A
 * PostRouting call sends NEW_CALL with the call's numbers, UUI and flagged ECCs. A
 * TranslationRouting call sends REQUEST_INSTRUCTION. A caller who hangs up during the initial
 * workflow produces no NEW_CALL. The static helpers open, eccs and contact are shared with the
 * other tests of the package. open must run before any call: it gives the peer a session with
 * service control and the ECC id-to-name table, and eccs uses that table to turn a message's ECC
 * iterator into names. The last test has many contacts arrive at once and checks that each is kept
 * exactly once in the subsystem's call-leg map.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.ged125.io.Ged125ExpCallVarArray;
import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125ExpCallVarValue;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125NewCall;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimaps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/**
 * A call for an ICM application starts its dialogue: NEW_CALL (PostRouting, after its initial
 * workflow, which takes half a second here) or REQUEST_INSTRUCTION (TranslationRouting).
 */
public class NewCallTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        // The initial workflow is made to wait 500 ms. This leaves the hang-up test time to end
        // the call while that workflow is still running.
        host = LoopbackPeer.startHost("workflow.Initial.aef.wait=500");
    }

    /** Opens a session and initialises service control; returns the registered ECC names by id. */
    static Map<Integer, String> open(LoopbackPeer peer) throws IOException {
        peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
        peer.expect(Ged125OpenConf.class);
        Map<Integer, String> names = new HashMap<>();
        // REGISTER_VARIABLES follows OPEN_CONF. Each of its ExpCallVarName entries maps the
        // numeric id used in later messages to the ECC's name.
        for (Iterator i = peer.expect(Ged125RegisterVariables.class).variables(); i.hasNext(); ) {
            Ged125ExpCallVarName name = (Ged125ExpCallVarName) i.next();
            names.put(name.id, name.name);
        }
        peer.send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
        // Every message before INIT_SERVICE_CTRL_END is read and dropped, so the caller's next
        // expect sees only what follows it.
        while (!(peer.expect(Ged125Message.class) instanceof Ged125InitServiceCtrlEnd)) {
        }
        return names;
    }

    /** The ECC values of a message by name ("name[index]" for an array element). */
    static Map<String, String> eccs(Iterator eccs, Map<Integer, String> names) {
        // Sorted keys make a failing assertion print the values in a stable order. If a name
        // repeats, only its last value is kept.
        Map<String, String> values = new TreeMap<>();
        while (eccs.hasNext()) {
            Object ecc = eccs.next();
            // Array elements carry an index beside the id, so they are keyed as name[index]; for
            // example, id 8 at index 2 becomes user.collected.digits[2]. Everything else is cast
            // as a plain value. An id missing from names gives the key "null" or "null[index]",
            // because string concatenation turns null into that text.
            if (ecc instanceof Ged125ExpCallVarArray) {
                Ged125ExpCallVarArray a = (Ged125ExpCallVarArray) ecc;
                values.put(names.get(a.id) + "[" + a.index + "]", a.value);
            } else {
                Ged125ExpCallVarValue v = (Ged125ExpCallVarValue) ecc;
                values.put(names.get(v.id), v.value);
            }
        }
        return values;
    }

    /** The contact (and dialogue) id of a call command's answer. */
    static int contact(String answer) {
        // The host answers a call command with "contact <id>". Any other answer fails here with
        // the answer as the message; for example, "contact 42" gives 42.
        assertTrue(answer, answer.startsWith("contact "));
        return Integer.parseInt(answer.split(" ")[1]);
    }

    @Test
    public void postRoutingCallSendsNewCallWithItsNumbersAndFlaggedEccs() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            Map<Integer, String> names = open(peer);
            // no dialed number: it falls back to the original dialed number
            int d = contact(host.command("call postrouting ani=5551234 dnis=8000 original.dialed=7001 called=8001 last.redirected=6000"));
            Ged125NewCall call = peer.expect(Ged125NewCall.class);
            assertEquals(d, call.schdr.dialogueId);
            // NEW_CALL is the first message on this side of the dialogue, so its send sequence
            // number is 1.
            assertEquals(1, call.schdr.sendSeqNo);
            assertEquals(1, call.trunkGroupId);
            // The trunk is whichever port of group 1 took the call, so only its range 1 to 4 is
            // checked.
            assertTrue(call.toString(), call.trunkNumber >= 1 && call.trunkNumber <= 4);
            assertEquals(1, call.serviceId);    // the application id
            assertEquals("5551234", call.ani);
            assertEquals("8000", call.dnis);
            assertEquals("7001", call.dialedNumber);
            assertEquals("8001", call.calledNumber);
            assertArrayEquals(String.valueOf(d).getBytes(), call.uui);     // no UUI: the media id
            Map<String, String> eccs = eccs(call.eccs(), names);
            // The task id differs from run to run, so it is taken out of the map and only checked
            // to be numeric. The remaining ECCs are then compared as a whole.
            String task = eccs.remove("user.task.id");
            assertTrue(task, task.matches("[0-9]+"));
            Map<String, String> expected = new TreeMap<>();
            expected.put("user.media.id", String.valueOf(d));
            expected.put("user.last.redirected.address", "6000");
            expected.put("user.connection.type", "DIRECT");
            expected.put("user.session.handled", "false");
            // Comparing whole maps means that any further ECC in the message fails the test.
            assertEquals(expected, eccs);
            // The call is ended before the peer closes, since every test of the class shares the
            // host.
            host.command("hangup " + d);
        }
    }

    @Test
    public void translationRoutingCallRequestsAnInstruction() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            open(peer);
            // no DNIS and no called number: both fall back to the original called number
            int d = contact(host.command("call translation ani=5551234 original.called=8009 uui=hello"));
            Ged125RequestInstruction request = peer.expect(Ged125RequestInstruction.class);
            assertEquals(d, request.schdr.dialogueId);
            assertEquals(1, request.schdr.sendSeqNo);
            assertEquals(1, request.trunkGroupId);
            // The translation application's id is 2, just as postrouting's is 1.
            assertEquals(2, request.serviceId);
            assertEquals("5551234", request.ani);
            assertEquals("8009", request.dnis);
            assertEquals("8009", request.calledNumber);
            assertArrayEquals("hello".getBytes(), request.uui);
            host.command("hangup " + d);
        }
    }

    @Test
    public void callerHangingUpDuringTheInitialWorkflowGetsNoNewCall() throws Exception {
        // The log is captured before the call, so the failure line written during the initial
        // workflow can be waited for.
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        try (LoopbackPeer peer = new LoopbackPeer()) {
            open(peer);
            int d = contact(host.command("call postrouting dialed=8000"));
            host.command("hangup " + d);
            // The expected text includes the comma after the id. For contact 1 it therefore
            // matches "Contact id=1," but not "Contact id=12,".
            String failed = "ICM_REQ_FAILED: ICM request failed {ICM Message=initial script: Initial.aef, Contact id=" + d + ",";
            LoopbackPeer.await("the initial workflow's failure", () -> log.toString().contains(failed));
            // A second call, of the other kind, produces a message that is sure to come. Every
            // message before its REQUEST_INSTRUCTION is checked not to be a NEW_CALL, so the test
            // needs no fixed wait to show that the first call's NEW_CALL never came.
            int next = contact(host.command("call translation"));
            for (Ged125Message msg; !((msg = peer.expect(Ged125Message.class)) instanceof Ged125RequestInstruction); ) {
                assertFalse(msg.toString(), msg instanceof Ged125NewCall);
            }
            host.command("hangup " + next);
        }
    }

    @Test
    public void callsArrivingTogetherAreEachKeptUnderTheirMediaId() throws Exception {
        List<Callable<CallContact>> arrivals = new ArrayList<>();
        // 20000 arrivals, each on its own channel with ids 100 to 20099, run on 16 threads so that
        // inserts into the call-leg map are likely to overlap.
        for (int i = 0; i < 20000; i++) {
            CallControlChannel channel = new CallControlChannel(null, 100 + i);
            arrivals.add(() -> CallContact.arrive(channel, new HashMap<>()));
        }
        ExecutorService threads = Executors.newFixedThreadPool(16);
        // invokeAll returns only after every arrival has finished, so the map is complete when it
        // is counted.
        List<Future<CallContact>> contacts = threads.invokeAll(arrivals);
        threads.shutdown();
        ListMultimap<Object, ICMChannel> legs = SubsystemGED125.instance().getCallLegDetailMap();
        synchronized (legs) {     // its count agrees with its lists
            int kept = 0;
            for (List<ICMChannel> channels : Multimaps.asMap(legs).values()) {
                kept += channels.size();
            }
            assertEquals(kept, legs.size());
        }
        for (Future<CallContact> contact : contacts) {
            // Each contact's id must map to exactly one channel. None would mean its leg was lost,
            // and two would mean another arrival was kept under the same id.
            assertEquals(1, legs.get(contact.get().getImplId()).size());
        }
    }
}
