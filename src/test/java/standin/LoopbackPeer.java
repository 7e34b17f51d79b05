/*
 * Gives tests both a running host and the peer end that talks to it. startHost copies
 * stubs/host.properties into a temporary file with a free VRU port and the overrides, then starts
 * a HostLauncher on that file; reconfigure later edits the same file. Each instance connects to
 * the port HostConfiguration gives, sends messages built from typed lines, and reads replies with
 * expect, which passes over the periodic VRU_STATUS. A host must therefore be started before a
 * peer is built or reconfigure is called.
 */
package standin;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.config.HostConfiguration;
import com.cisco.ged125.io.Ged125InitServiceCtrlEnd;
import com.cisco.ged125.io.Ged125InputStream;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125OpenConf;
import com.cisco.ged125.io.Ged125OutputStream;
import com.cisco.ged125.io.Ged125RegisterVariables;
import com.cisco.ged125.io.Ged125VRUStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the host launcher on the shipped host configuration with a free VRU port
 * and the given overrides, and plays the peer on a loopback socket, building messages from typed
 * lines as the peer stand-in does.
 */
public class LoopbackPeer implements AutoCloseable {
    private final Socket socket;
    private final Ged125InputStream in;
    private final Ged125OutputStream out;

    /**
     * The file written by the last startHost. It is null before the first one, so reconfigure then
     * throws NullPointerException.
     */
    private static File config;

    /** Starts the launcher; overrides are "key=value" lines of the host configuration (a bare "key" drops it). */
    public static HostLauncher startHost(String... overrides) throws Exception {
        Properties properties = new Properties();
        try (InputStream file = new FileInputStream("stubs/host.properties")) {
            properties.load(file);
        }
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // launcher can bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            properties.setProperty("icm.vru.port", String.valueOf(free.getLocalPort()));
        }
        config = File.createTempFile("host", ".properties");
        // Removed when the JVM exits, not when the launcher stops.
        config.deleteOnExit();
        write(properties, overrides);
        return new HostLauncher(config.getPath());
    }

    /** Changes the started launcher's configuration file as startHost's overrides do, for its reload commands. */
    public static void reconfigure(String... overrides) throws IOException {
        Properties properties = new Properties();
        // Reads the current file back so earlier overrides remain, then layers the new ones on
        // top.
        try (InputStream file = new FileInputStream(config)) {
            properties.load(file);
        }
        write(properties, overrides);
    }

    private static void write(Properties properties, String... overrides) throws IOException {
        for (String override : overrides) {
            // Splits at the first '=', so a value may contain '=' ("a=b=c" sets a to "b=c"). A
            // line without '=' removes that key.
            int eq = override.indexOf('=');
            if (eq < 0) {
                properties.remove(override);
            } else {
                properties.setProperty(override.substring(0, eq), override.substring(eq + 1));
            }
        }
        try (OutputStream file = new FileOutputStream(config)) {
            // Rewrites the whole file, escaped as Properties stores it, with no header comment.
            properties.store(file, null);
        }
    }

    public LoopbackPeer() throws IOException {
        // A missing port falls back to 0.
        socket = new Socket("localhost", HostConfiguration.getInt("icm.vru.port", 0));
        // Every read now fails after five seconds of silence, so a missing reply fails the test
        // instead of hanging it.
        socket.setSoTimeout(5000);
        in = new Ged125InputStream(socket.getInputStream());
        out = new Ged125OutputStream(socket.getOutputStream());
    }

    /** Sends the message that a typed line names. */
    public void send(String line) throws IOException {
        // Splits on runs of whitespace, so "HEARTBEAT_REQ invokeid=2" gives the tokens
        // HEARTBEAT_REQ and invokeid=2.
        out.writeMSG(PeerStandIn.build(line.split("\\s+")));
    }

    /** Sends a message that no typed line builds (the message classes' constructors refuse it). */
    public void send(Ged125Message msg) throws IOException {
        out.writeMSG(msg);
    }

    /** Reads the next message, which must be of this class; a VRU_STATUS (sent each minute) is skipped unless asked for. */
    public <T extends Ged125Message> T expect(Class<T> type) throws IOException {
        Ged125Message msg = in.readMSG();
        // VRU_STATUS messages can arrive between any two replies, so they are dropped unless that
        // very class is expected.
        while (msg instanceof Ged125VRUStatus && type != Ged125VRUStatus.class) {
            msg = in.readMSG();
        }
        // The message's own text follows "got", which VruStatusTest matches on.
        assertTrue("expected " + type.getSimpleName() + ", got " + msg, type.isInstance(msg));
        return type.cast(msg);
    }

    /** Opens a version 6 session and initialises service control, reading every answer. */
    public void initServiceControl() throws IOException {
        send("OPEN_REQ invokeid=1 versionnumber=6 idletimeout=30000");
        expect(Ged125OpenConf.class);
        expect(Ged125RegisterVariables.class);
        send("INIT_SERVICE_CTRL_REQ dialogueid=0 sendseqno=0 invokeid=2");
        // Reads raw, so VRU_STATUS messages sent during initialisation are consumed too. Only
        // messages sent after END reach the next expect.
        while (!(in.readMSG() instanceof Ged125InitServiceCtrlEnd)) {
        }
    }

    /** From now on, what is printed (the log) is kept in the returned buffer too. */
    public static ByteArrayOutputStream captureLog() {
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Each byte goes to the old console and to the buffer, with autoflush. System.out is never
        // restored, so a second call wraps the first tee.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                copy.write(b);
            }
        }, true));
        return copy;
    }

    /** Waits up to five seconds for the condition. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each check of the clock, so a condition that already
        // holds returns at once. Polling happens every 20 ms until five seconds pass, and then
        // fail throws.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
        }
    }

    public void close() throws IOException {
        // Closing the socket also closes the input and output streams built on it.
        socket.close();
    }
}
