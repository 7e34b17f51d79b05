/*
 * Tests the GED-125 codec: Ged125InputStream.readMSG decodes framed messages and
 * Ged125OutputStream.writeMSG encodes them. As the hand-built bytes show, a frame is a 32-bit body
 * length, a 32-bit message type, then the body, all as big-endian ints from DataOutputStream. The
 * tests cover decoding of hand-written bytes, exact encoder output, round trips, a frame whose
 * type has no message class being refused, messages built from a string parameter table, and
 * equality of expanded call variable entries.
 */
package com.cisco.ged125.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Test;

public class Ged125CodecTest {

    /**
     * Wraps the bytes so readMSG can decode them one frame at a time.
     */
    private static Ged125InputStream input(byte[] bytes) {
        return new Ged125InputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Encodes one message into a fresh array, frame header included.
     */
    private static byte[] write(Ged125Message msg) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Ged125OutputStream(bytes).writeMSG(msg);
        return bytes.toByteArray();
    }

    @Test
    public void readsOpenReqWrittenByHand() throws IOException {
        // The body is the invoke id, version and timeout, three four-byte ints, hence the length
        // 12 written first.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(12); // body length
        out.writeInt(3);  // OPEN_REQ
        out.writeInt(7);  // invoke id
        out.writeInt(3);  // version number
        out.writeInt(30); // idle timeout

        Ged125OpenReq req = (Ged125OpenReq) input(bytes.toByteArray()).readMSG();

        assertEquals(7, req.invokeId);
        assertEquals(3, req.versionNumber);
        assertEquals(30, req.idleTimeout);
    }

    @Test
    public void writesOpenConf() throws IOException {
        Ged125OpenReq req = new Ged125OpenReq(7, 3, 30);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
            write(new Ged125OpenConf(req, true, false, false, false, true))));

        assertEquals(24, in.readInt()); // invoke id and five BOOLs
        assertEquals(4, in.readInt());
        assertEquals(7, in.readInt());
        // Each BOOL goes on the wire as a four-byte int, 1 for true, in constructor order.
        int[] flags = {1, 0, 0, 0, 1};
        for (int flag : flags) {
            assertEquals(flag, in.readInt());
        }
        // Nothing follows the last flag, so the frame is exactly the 8 header bytes plus 24.
        assertEquals(0, in.available());
    }

    @Test
    public void readsBackRunScriptReq() throws IOException {
        // Two null arguments and a one-element call variable array are encoded; after reading
        // back, only the header and string fields are compared.
        Ged125RunScriptReq sent = new Ged125RunScriptReq(11, 2, 5, "greet", "lang=en", "4085551212", null,
                                                         new String[] {"first"}, null);

        Ged125RunScriptReq read = (Ged125RunScriptReq) input(write(sent)).readMSG();

        assertEquals(11, read.schdr.dialogueId);
        assertEquals(2, read.schdr.sendSeqNo);
        assertEquals(5, read.invokeId);
        assertEquals("greet", read.scriptId);
        assertEquals("lang=en", read.scriptConfiguration);
        assertEquals("4085551212", read.ani);
    }

    @Test
    public void refusesTypeWithoutClassAndReadsOn() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(4);  // INIT_DATA_CONF: a valid type that no class holds
        out.writeInt(10);
        out.writeInt(1);
        // The heartbeat frame comes straight after, so the stream must consume the refused frame's
        // whole body for the next read to land on it.
        out.write(write(new Ged125HeartbeatReq(9)));
        Ged125InputStream in = input(bytes.toByteArray());

        try {
            // readMSG must throw the codec's own InvalidObjectException subclass instead of
            // returning a message.
            Ged125Message msg = in.readMSG();
            fail("handed on " + msg);
        } catch (InvalidObjectException e) {
            assertTrue(e instanceof Ged125InvalidObjectException);
        }
        // Reading on yields the heartbeat with invoke id 9, so the stream stayed aligned on frame
        // boundaries.
        assertEquals(9, ((Ged125HeartbeatReq) in.readMSG()).invokeId);
    }

    @Test
    public void parameterTableBuildsTheSameBytes() throws Exception {
        // Keys are lower-case field names and all values are strings; the built message must still
        // encode to the same bytes as the typed one.
        Hashtable open = new Hashtable();
        open.put("invokeid", "7");
        open.put("versionnumber", "3");
        open.put("idletimeout", "30");
        // SIMCLASSES maps message names to classes; the result is compared byte for byte with the
        // message from the typed constructor.
        assertArrayEquals(write(new Ged125OpenReq(7, 3, 30)), write(simulate(Ged125Message.SIMCLASSES.getClass("OPEN_REQ"), open)));

        Hashtable run = new Hashtable();
        run.put("dialogueid", "11");
        run.put("sendseqno", "2");
        run.put("invokeid", "5");
        run.put("scriptid", "greet");
        run.put("scriptconfiguration", "lang=en");
        // cv_1 fills the first call variable; fields left out, such as the ANI, must encode like
        // the nulls passed to the typed constructor.
        run.put("cv_1", "first");
        Ged125RunScriptReq byFields = new Ged125RunScriptReq(11, 2, 5, "greet", "lang=en", null, null,
                                                             new String[] {"first"}, null);
        // A service control message is looked up by its group name and its own name.
        assertArrayEquals(write(byFields),
                          write(simulate(Ged125Message.SIMCLASSES.getClass("SERVICE_CONTROL", "RUN_SCRIPT_REQ"), run)));
    }

    @Test
    public void expandedVariablesEqualByContentHashAlike() {
        // equality leaves the id out, so a set keeps one of each pair
        assertEquals(3, new HashSet<>(Arrays.asList(
            new Ged125ExpCallVarName(1, "user.a"), new Ged125ExpCallVarName(2, "user.a"),
            new Ged125ExpCallVarValue(1, "v"), new Ged125ExpCallVarValue(2, "v"),
            new Ged125ExpCallVarArray(1, (short) 0, "v"), new Ged125ExpCallVarArray(2, (short) 0, "v"))).size());
    }

    /**
     * Calls, by reflection, the constructor whose parameter types are SIM_CTOR_PARAMS, passing the
     * table as its only argument.
     */
    private static Ged125Message simulate(Class clazz, Hashtable params) throws Exception {
        return (Ged125Message) clazz.getConstructor(Ged125Message.SIM_CTOR_PARAMS).newInstance(params);
    }
}
