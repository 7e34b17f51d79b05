/*
 * Starts a host whose ICM row turns off five contact flags and whose initial workflow waits a
 * second. Calls are then driven by host commands while a loopback peer reads what reaches it.
 * Values are set with the set command as cv_n, ced, ecc_name or ecc_name:index. The tests check
 * which values appear on NEW_CALL and on the next RUN_SCRIPT_RESULT, and that values past their
 * limits are refused with an IllegalArgumentException and a named log key.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125NewCall;
import com.cisco.ged125.io.Ged125RunScriptResult;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/**
 * Call variables, CED and ECC values set on a call ride on its next message to the peer, once; too
 * long values are refused. The flags of the contact's ECCs are off, so only what a test sets rides,
 * and the initial workflow takes a second, so a test can set values before NEW_CALL.
 */
public class CallDataTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost("icm.flag.taskid=false", "icm.flag.mediaid=false", "icm.flag.lastredirect=false",
                "icm.flag.arrivaltype=false", "icm.flag.sesshandled=false", "workflow.Initial.aef.wait=1000");
    }

    @Test
    public void valuesSetOnTheCallRideOnItsNextMessage() throws Exception {
        try (LoopbackPeer peer = new LoopbackPeer()) {
            // The returned map lets NewCallTest.eccs turn a message's ECC entries into names and
            // values for comparison.
            Map<Integer, String> names = NewCallTest.open(peer);
            int d = NewCallTest.contact(host.command("call postrouting dialed=8000"));
            // The :1 form sets one element of an array ECC, which comes back keyed as
            // user.collected.digits[1].
            assertEquals("contact " + d + " call data set", host.command("set " + d
                    + " cv_1=one ced=5 ecc_user.queue.name=gold ecc_user.collected.digits:1=d1"));
            Ged125NewCall call = peer.expect(Ged125NewCall.class);
            assertEquals("one", call.callVariable(1));
            assertEquals("5", call.ced);
            Map<String, String> expected = new TreeMap<>();
            expected.put("user.queue.name", "gold");
            expected.put("user.collected.digits[1]", "d1");
            assertEquals(expected, NewCallTest.eccs(call.eccs(), names));

            // cv_2 is set after NEW_CALL went out, so it waits for the next message to the peer:
            // the result of this script request.
            host.command("set " + d + " cv_2=two");
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=1 invokeid=1 scriptid=BasicQ scriptconfiguration=x");
            Ged125RunScriptResult result = peer.expect(Ged125RunScriptResult.class);
            assertEquals("two", result.callVariable(2));
            assertNull(result.callVariable(1));     // sent with NEW_CALL already
            assertNull(result.ced);
            // ECCs already sent with NEW_CALL are not sent again.
            assertTrue(NewCallTest.eccs(result.eccs(), names).isEmpty());
            host.command("hangup " + d);
        }
    }

    @Test
    public void valuesOverTheirLimitsAreRefusedWithTheirLogKeys() throws Exception {
        // Captured before any set, so the key of every refusal lands in this buffer.
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        try (LoopbackPeer peer = new LoopbackPeer()) {
            NewCallTest.open(peer);
            int d = RunScriptTest.call(host, peer);
            // Lengths are one past each limit: 41 for call variables and CED, 211 for ECCs; cv_11
            // and index -1 are refused by their ids.
            String[][] refused = {
                { "cv_3=" + "x".repeat(41), "INVALID_VAR_LENGTH" },
                { "cv_11=x", "INVALID_VAR_ID" },
                { "ced=" + "9".repeat(41), "INVALID_CED_LENGTH" },
                { "ecc_user.queue.name=" + "q".repeat(211), "INVALID_ECC_LENGTH" },
                { "ecc_user.collected.digits:0=" + "d".repeat(211), "INVALID_ECC_ARRAY_LENGTH" },
                { "ecc_user.collected.digits:-1=d", "INVALID_ECC_ID" },
                { "ecc_user.queue.name=a ecc_user.queue.name:0=b", "INVALID_ECC_TYPE" },     // a scalar, then an element
            };
            for (String[] value : refused) {
                String answer = host.command("set " + d + " " + value[0]);
                assertTrue(answer, answer.startsWith("set failed: java.lang.IllegalArgumentException"));
                // The key is matched with a space before it and a colon after it, as the log
                // prints it.
                assertTrue(value[1], log.toString().contains(" " + value[1] + ": "));
            }
            host.command("set " + d + " cv_4=" + "y".repeat(40));     // at the limit
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=1 invokeid=1 scriptid=BasicQ scriptconfiguration=x");
            Ged125RunScriptResult result = peer.expect(Ged125RunScriptResult.class);
            assertEquals("y".repeat(40), result.callVariable(4));
            // The refused cv_3 never reached the call, so nothing rides for it.
            assertNull(result.callVariable(3));
            assertNull(result.ced);
            assertTrue(result.toString(), !result.eccs().hasNext());     // the request's (none) replace the call's
            host.command("hangup " + d);
        }
    }
}
