/*
 * Starts its own host with the log captured, opens a session and reads the REGISTER_VARIABLES that
 * follows OPEN_CONF. It checks that the names arrive with ids 0, 1, 2 and so on, in a fixed order.
 * It then changes a script's ECC list and reloads, expecting a second REGISTER_VARIABLES that
 * holds only the new name, at the next id.
 */
package com.cisco.wf.subsystems.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.ged125.io.Ged125ExpCallVarName;
import com.cisco.ged125.io.Ged125HeartbeatConf;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125RegisterVariables;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import standin.HostLauncher;
import standin.LoopbackPeer;

/** Expanded call variable names reach the peer: all at OPEN, a new one alone, a too long one never. */
public class EccRegistrationTest {
    @Test
    public void registersNamesWithTheirIndexes() throws Exception {
        ByteArrayOutputStream log = LoopbackPeer.captureLog();
        HostLauncher host = LoopbackPeer.startHost();
        try (LoopbackPeer peer = new LoopbackPeer()) {
            peer.send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
            peer.expect(Ged125OpenConf.class);
            List<String> names = new ArrayList<>();
            for (Iterator i = peer.expect(Ged125RegisterVariables.class).variables(); i.hasNext(); ) {
                Ged125ExpCallVarName variable = (Ged125ExpCallVarName) i.next();
                // Each id must equal its list position, so ids start at 0 and have no gaps.
                assertEquals(names.size(), variable.id);
                names.add(variable.name);
            }
            // the seven flags set in the ICM row, then the names the VRU scripts declare
            assertEquals(Arrays.asList("user.task.id", "user.media.id", "user.last.redirected.address",
                "user.connection.type", "user.session.handled", "user.connect.script.name",
                "user.connect.script.config", "user.queue.name", "user.collected.digits"), names);

            String tooLong = "user." + "x".repeat(28); // 33 characters
            LoopbackPeer.reconfigure("vru.script.BasicQ.ecc=user.queue.name,user.added," + tooLong);
            host.command("reload scripts");
            Iterator added = peer.expect(Ged125RegisterVariables.class).variables();
            Ged125ExpCallVarName variable = (Ged125ExpCallVarName) added.next();
            // The nine names before it hold ids 0 to 8, so the first added name takes 9;
            // user.queue.name is already registered and is not sent again.
            assertEquals(9, variable.id);
            assertEquals("user.added", variable.name);
            assertFalse(added.hasNext());
            // Waiting for the heartbeat confirm gives the host's handling of the reload time to
            // finish before the log is searched.
            peer.send("HEARTBEAT_REQ invokeid=2");
            peer.expect(Ged125HeartbeatConf.class);
            assertTrue(log.toString().contains("INVALID_ECC_NAME"));
        }
    }
}
