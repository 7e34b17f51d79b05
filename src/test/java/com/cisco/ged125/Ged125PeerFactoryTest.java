/*
 * Drives Ged125PeerFactory.getGed125Peer(null) with provider strings made of a host, a port and
 * three boolean flags. One test shows that providers are shared by host and port whatever the
 * flags, and that a free real port gives a new provider bound there. The other test feeds
 * malformed strings and checks both the exception and the logged parameter name.
 */
package com.cisco.ged125;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/** The factory's default peer hands out one provider per host and port and refuses bad provider strings. */
public class Ged125PeerFactoryTest {
    /**
     * The three flags every accepted string needs; each refusal case below leaves out one of them.
     */
    private static final String FLAGS = ";scif=true;edfif=false;tsif=false";

    @Test
    public void defaultPeerGivesOneProviderPerHostAndPort() throws Exception {
        Ged125Peer peer = Ged125PeerFactory.getGed125Peer(null);
        assertEquals("DefaultGed125Peer", peer.getClass().getName());
        Provider a = peer.getProvider("A;port=0" + FLAGS);
        // Only scif differs and the same provider comes back, so the flags are not part of the
        // lookup.
        assertSame(a, peer.getProvider("A;port=0;scif=false;edfif=false;tsif=false"));
        assertNotSame(a, peer.getProvider("B;port=0" + FLAGS));
        // Opening and closing a socket on port 0 borrows a port the system reports free, so the
        // provider can bind it next.
        int free;
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        Provider bound = peer.getProvider("A;port=" + free + FLAGS);
        assertNotSame(a, bound);
        assertEquals(free, bound.getPort());
        bound.close();
    }

    @Test
    public void refusesMissingOrBadPortAndMissingFlags() throws Exception {
        Ged125Peer peer = Ged125PeerFactory.getGed125Peer(null);
        String[][] cases = {
            {"C", "port"}, {"C;port=x" + FLAGS, "port"},
            {"C;port=0;edfif=true;tsif=true", "scif"}, {"C;port=0;scif=true;tsif=true", "edfif"},
            {"C;port=0;scif=true;edfif=true", "tsif"},
        };
        PrintStream stdout = System.out;
        for (String[] c : cases) {
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setOut(new PrintStream(log, true));
            try {
                peer.getProvider(c[0]);
                fail("accepted " + c[0]);
            } catch (ProviderUnavailableException e) {
                // The log must name the parameter, with or without a Parameter Name= label,
                // followed by a comma; (?s) lets .* cross line breaks.
                assertTrue(c[0] + ": " + log, log.toString().matches("(?s).*INVALID_PROVIDER_PARM.*\\{(Parameter Name=)?" + c[1] + ",.*"));
            } finally {
                System.setOut(stdout);
            }
        }
        // A negative port is refused too, though its log line is not checked.
        assertThrows(ProviderUnavailableException.class, () -> peer.getProvider("C;port=-1" + FLAGS));
    }
}
