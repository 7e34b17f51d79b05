/*
 * Exercises RUN_SCRIPT_REQ on a translation call. A known script runs, and its RUN_SCRIPT_RESULT
 * echoes the invoke id and carries the call variables, CED and ECCs that the request set. An
 * unknown or absent script gets a dialogue failure, after which the same dialogue still accepts
 * requests. The static call helper places a translation call and reads its REQUEST_INSTRUCTION. It
 * needs a peer already opened with NewCallTest.open, whose ECC name table is also used to decode
 * the results.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125DialogueFailureConf;
import com.cisco.ged125.io.Ged125RequestInstruction;
import com.cisco.ged125.io.Ged125RunScriptReq;
import com.cisco.ged125.io.Ged125RunScriptResult;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** RUN_SCRIPT_REQ runs a configured VRU script and answers with the call's data, or is refused. */
public class RunScriptTest {
    private static HostLauncher host;

    @BeforeClass
    public static void start() throws Exception {
        host = LoopbackPeer.startHost();
    }

    /** A translation call whose dialogue has started; returns its id. */
    static int call(HostLauncher host, LoopbackPeer peer) throws Exception {
        int d = NewCallTest.contact(host.command("call translation"));
        // The dialogue id is the contact id from the host's answer; the assertion on
        // REQUEST_INSTRUCTION checks this before the id is returned.
        assertEquals(d, peer.expect(Ged125RequestInstruction.class).schdr.dialogueId);
        return d;
    }

    @Test
    public void scriptResultCarriesTheInvokeIdAndTheCallsNewData() throws Exception {
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        try (LoopbackPeer peer = new LoopbackPeer()) {
            Map<Integer, String> names = NewCallTest.open(peer);
            int queue = 7, digits = 8;
            // The ids 7 and 8 are checked against the registration table first. A change in
            // registration order then fails here, not later as a wrong ECC.
            assertEquals("user.queue.name", names.get(queue));
            assertEquals("user.collected.digits", names.get(digits));
            int d = call(host, peer);
            // the text before the separator names the script; ECC id 99 is not registered
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=1 invokeid=70 scriptid=BasicQ,first scriptconfiguration=cfg"
                    + " cv_1=one cv_10=ten ced=123 ecc_" + queue + "=gold ecc_" + digits + ":2=d2 ecc_99=lost");
            // The request's ecc_8:2 sets element 2 of array ECC 8, so it comes back keyed as
            // user.collected.digits[2].
            Ged125RunScriptResult result = peer.expect(Ged125RunScriptResult.class);
            assertEquals(70, result.invokeId);
            assertEquals(d, result.schdr.dialogueId);
            // REQUEST_INSTRUCTION used sequence number 1 on this side of the dialogue, so the
            // result carries 2.
            assertEquals(2, result.schdr.sendSeqNo);
            assertTrue(result.resultCode);
            assertNull(result.newTrans);
            assertEquals("123", result.ced);
            assertEquals("one", result.callVariable(1));
            assertEquals("ten", result.callVariable(10));
            Map<String, String> eccs = NewCallTest.eccs(result.eccs(), names);
            assertEquals("gold", eccs.get("user.queue.name"));
            assertEquals("d2", eccs.get("user.collected.digits[2]"));
            assertEquals(String.valueOf(d), eccs.get("user.media.id"));     // the flagged ones, set after the script
            assertTrue(log.toString().contains("UNREGISTERED_ECC_VAR"));

            // what rode on the last message is not sent again, and a request's ECCs replace the call's
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=2 invokeid=71 scriptid=Collect scriptconfiguration=");
            // The second request sets nothing. Its result echoes invoke id 71 and holds null in
            // every field the first request had filled.
            result = peer.expect(Ged125RunScriptResult.class);
            assertEquals(71, result.invokeId);
            assertNull(result.ced);
            assertNull(result.callVariable(1));
            eccs = NewCallTest.eccs(result.eccs(), names);
            assertNull(eccs.get("user.queue.name"));
            assertNull(eccs.get("user.collected.digits[2]"));
            host.command("hangup " + d);
        }
    }

    @Test
    public void unknownOrMissingScriptIsRefusedAndTheDialogueGoesOn() throws Exception {
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        try (LoopbackPeer peer = new LoopbackPeer()) {
            NewCallTest.open(peer);
            int d = call(host, peer);
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=1 invokeid=80 scriptid=Nope scriptconfiguration=x");
            Ged125DialogueFailureConf conf = peer.expect(Ged125DialogueFailureConf.class);
            assertEquals(80, conf.invokeId);
            assertEquals(29, conf.errorCode);     // E_INVALID_SCRIPT
            assertTrue(log.toString().contains("UNDEFINED_VRU_SCRIPT"));

            // a request without a ScriptId field: the message class writes one always, so it is taken out
            Ged125RunScriptReq request = new Ged125RunScriptReq(d, 2, 81, "", "", null, null, null, null);
            // The ScriptId field is removed through reflection on the private mfields map, keyed
            // by short tag, and this must happen before the request is sent.
            Field fields = Ged125RunScriptReq.class.getDeclaredField("mfields");
            fields.setAccessible(true);
            ((Map) fields.get(request)).remove((short) 38);     // tag ScriptId
            peer.send(request);
            conf = peer.expect(Ged125DialogueFailureConf.class);
            assertEquals(81, conf.invokeId);
            assertEquals(32, conf.errorCode);     // E_INVALID_MESSAGE

            // A third request with a valid script gets a result, showing that neither refusal
            // ended the dialogue. Its sequence number follows on from the two refused requests.
            peer.send("RUN_SCRIPT_REQ dialogueid=" + d + " sendseqno=3 invokeid=82 scriptid=BasicQ scriptconfiguration=x");
            assertEquals(82, peer.expect(Ged125RunScriptResult.class).invokeId);
            host.command("hangup " + d);
        }
    }
}
