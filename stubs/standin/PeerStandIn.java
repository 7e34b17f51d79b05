/*
 * Stand-in for the peer, the routing system's peripheral gateway: not a rebuild of it. It connects
 * to the VRU port, reads typed lines "NAME key=value ..." (a service-control message as
 * "SERVICE_CONTROL NAME key=value ..." or just "NAME ..."), builds each message with the
 * project's Ged125Message.SIMCLASSES and the message class's Hashtable constructor, writes it with
 * Ged125OutputStream, and prints every message it reads with Ged125InputStream as it comes.
 *
 *   java standin.PeerStandIn [host [port]]      (defaults: localhost 5100)
 */
package standin;

import com.cisco.ged125.io.Ged125InputStream;
import com.cisco.ged125.io.Ged125Message;
import com.cisco.ged125.io.Ged125OutputStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.util.Hashtable;

public class PeerStandIn {
    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 5100;
        Socket socket = new Socket(host, port);
        System.out.println("connected to " + host + ":" + port);
        Ged125OutputStream out = new Ged125OutputStream(socket.getOutputStream());
        Thread reader = new Thread(() -> {
            try {
                Ged125InputStream in = new Ged125InputStream(socket.getInputStream());
                for (Ged125Message msg; (msg = in.readMSG()) != null; ) {
                    System.out.println("<< " + msg);
                }
            } catch (IOException e) {
                System.out.println("read failed: " + e);
            }
            System.out.println("connection closed");
            System.exit(0);
        }, "peer-reader");
        reader.setDaemon(true);
        reader.start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = lines.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            if (line.trim().equals("quit")) {
                break;
            }
            try {
                Ged125Message msg = build(line.trim().split("\\s+"));
                out.writeMSG(msg);
                System.out.println(">> " + msg);
            } catch (IllegalArgumentException e) {
                System.out.println("not sent: " + e.getMessage());
            }
        }
        socket.close();
    }

    /** Builds the message that a typed line names, from its key=value parameters. */
    public static Ged125Message build(String[] words) {
        int first = words[0].equals("SERVICE_CONTROL") && words.length > 1 ? 1 : 0;
        String name = words[first];
        Class cls = Ged125Message.SIMCLASSES.getClass(name);
        if (cls == null) {
            cls = Ged125Message.SIMCLASSES.getClass("SERVICE_CONTROL", name);
        }
        if (cls == null) {
            throw new IllegalArgumentException("no message named " + name);
        }
        Hashtable params = new Hashtable();
        for (int i = first + 1; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("not key=value: " + words[i]);
            }
            params.put(words[i].substring(0, eq).toLowerCase(), words[i].substring(eq + 1));
        }
        try {
            return (Ged125Message) cls.getConstructor(Ged125Message.SIM_CTOR_PARAMS).newInstance(params);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(name + " lacks a parameter or has a bad one: " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name + " cannot be built from parameters: " + e);
        }
    }
}
