/*
 * Stand-in for the host engine's start and telephony side: not a rebuild of the engine. It reads
 * the host configuration (stubs/host.properties, or the file named on its command line), loads the
 * stand-in applications, constructs SubsystemGED125 in the stand-in container and calls init() as
 * the engine does, then plays the engine's telephony side with typed commands:
 *
 *   call APPLICATION [group=N] [ani=..] [dnis=..] [dialed=..] [called=..] ...
 *                                     a call arrives on an idle channel (trunk) of the group
 *   hangup CONTACT                    the caller hangs up
 *   set CONTACT [cv_N=..] [ced=..] [ecc_NAME=..] [ecc_NAME:INDEX=..] ...
 *                                     values are set on the contact's GED-125 call (the call API)
 *   outofservice GROUP CHANNEL        a channel goes out of service
 *   inservice GROUP CHANNEL           a channel comes back
 *   reload scripts                    the VRU script table is read again from the file
 *   reload icm                        the ICM subsystem row is read again from the file
 *   reload application NAME           the application's row is read again from the file
 *   unload application NAME           the application is unloaded
 *   jtapi STATE                       the telephony subsystem's state changes (2 in service, 6 partial, 3 out)
 *   quit                              destroy(), and the process ends
 *
 *   java standin.HostLauncher [host.properties]
 */
package standin;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.config.HostConfiguration;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.crs.icm.ICMSubsystemConfig;
import com.cisco.crs.icm.VRUScriptConfig;
import com.cisco.ged125.ExtendedCall;
import com.cisco.wf.subsystems.ged125.SubsystemGED125;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfapi.subsystem.WFSubsystemContainer;
import com.cisco.wf.subsystems.jtapi.SubsystemJTAPI;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostLauncher {
    private final String configFile;
    private final WFGenericSubsystem subsystem;
    private final Map<Integer, CallContact> contacts = new ConcurrentHashMap<>();

    /** Starts the subsystem the way the engine does, on the given host configuration (null: the default one). */
    public HostLauncher(String configFile) throws Exception {
        this.configFile = configFile;
        HostConfiguration.load(configFile);
        Application.loadAll();
        WFSubsystemContainer container = new WFSubsystemContainer();
        subsystem = container.create("com.cisco.wf.subsystems.ged125.SubsystemGED125");
        subsystem.init();
    }

    public WFGenericSubsystem getSubsystem() {
        return subsystem;
    }

    /** Carries out one typed command and returns the line that answers it. */
    public String command(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
            case "call":
                return call(words);
            case "hangup":
                contact(words[1]).hangUp();
                return "contact " + words[1] + " hung up";
            case "set":
                return set(words);
            case "outofservice":
            case "inservice":
                Channel channel = channel(words[1], words[2]);
                channel.setInService(words[0].equals("inservice"));
                return channel.toString();
            case "reload":
            case "unload":
                return reload(words);
            case "jtapi":
                SubsystemJTAPI.instance().setState(Integer.parseInt(words[1]));
                return "JTAPI state " + words[1];
            case "quit":
                subsystem.destroy();
                return "destroyed";
            default:
                return "unknown command: " + words[0];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return "missing argument: " + line;
        } catch (Exception e) {
            return words[0] + " failed: " + e;
        }
    }

    private String call(String[] words) throws Exception {
        Application app = application(words[1]);
        Map<String, String> data = new HashMap<>();
        // Without an ani= word the call gets the fixed ANI 1000, while a real arriving call
        // carries the caller's own number.
        data.put("ani", "1000");
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            if (eq <= 0) {
                return "not key=value: " + words[i];
            }
            data.put(words[i].substring(0, eq).toLowerCase(), words[i].substring(eq + 1));
        }
        String groupId = data.containsKey("group") ? data.get("group") : HostConfiguration.list("groups").get(0);
        CallControlChannel channel = null;
        for (Iterator i = group(groupId).getChannels(); i.hasNext() && channel == null; ) {
            Channel c = (Channel)i.next();
            if (c.getState() instanceof Channel.Idle) {
                channel = (CallControlChannel)c;
            }
        }
        if (channel == null) {
            return "no idle channel in group " + groupId;
        }
        CallContact contact = CallContact.arrive(channel, data);
        contacts.put(contact.getId(), contact);
        ApplicationTask task = app.newTask(new ContactApplicationTrigger(contact));
        contact.attribute(app, task);
        task.start(failure -> {
            contact.taskEnded(failure);
            contacts.remove(contact.getId());
        });
        return "contact " + contact.getId() + " on group " + groupId + " channel " + channel.getId() + " for " + app.getName();
    }

    private String set(String[] words) {
        ExtendedCall call = (ExtendedCall)((SubsystemGED125)subsystem).getCall(Integer.parseInt(words[1]));
        if (call == null) {
            return "contact " + words[1] + " has no GED-125 call";
        }
        for (int i = 2; i < words.length; i++) {
            int eq = words[i].indexOf('=');
            String key = eq > 0 ? words[i].substring(0, eq) : "";
            String value = words[i].substring(eq + 1);
            int colon = key.indexOf(':');
            if (key.startsWith("cv_")) {
                call.setVariable(Integer.parseInt(key.substring(3)), value);
            } else if (key.equals("ced")) {
                call.setCED(value);
            } else if (key.startsWith("ecc_") && colon < 0) {
                call.setExpVariable(key.substring(4), value);
            } else if (key.startsWith("ecc_")) {
                call.setExpVariable(key.substring(4, colon), Integer.parseInt(key.substring(colon + 1)), value);
            } else {
                return "not cv_N, ced or ecc_NAME[:INDEX]=value: " + words[i];
            }
        }
        return "contact " + words[1] + " call data set";
    }

    private String reload(String[] words) throws Exception {
        HostConfiguration.load(configFile);
        if (words[1].equals("scripts") && words[0].equals("reload")) {
            VRUScriptConfig.reloadAll();
            return "VRU scripts reloaded";
        }
        if (words[1].equals("icm") && words[0].equals("reload")) {
            ICMSubsystemConfig.modified();
            return "ICM subsystem row reloaded";
        }
        if (!words[1].equals("application")) {
            return "unknown: " + words[0] + " " + words[1];
        }
        if (words[0].equals("reload")) {
            Application.load(words[2]);
        } else {
            Application.unload(words[2]);
        }
        return "application " + words[2] + " " + words[0] + "ed";
    }

    private Application application(String name) {
        for (Iterator i = Application.getApplications(); i.hasNext(); ) {
            Application app = (Application)i.next();
            if (app.getName().equals(name)) {
                return app;
            }
        }
        throw new IllegalArgumentException("no application " + name);
    }

    private Group group(String id) {
        Group group = Group.getGroup(CallControlChannel.class, Integer.parseInt(id));
        if (group == null) {
            throw new IllegalArgumentException("no group " + id);
        }
        return group;
    }

    private Channel channel(String group, String id) {
        Channel channel = group(group).getChannel(Integer.parseInt(id));
        if (channel == null) {
            throw new IllegalArgumentException("no channel " + id + " in group " + group);
        }
        return channel;
    }

    private CallContact contact(String id) {
        CallContact contact = contacts.get(Integer.parseInt(id));
        if (contact == null) {
            throw new IllegalArgumentException("no contact " + id);
        }
        return contact;
    }

    public static void main(String[] args) throws Exception {
        HostLauncher launcher = new HostLauncher(args.length > 0 ? args[0] : null);
        System.out.println("started; commands: call, hangup, set, outofservice, inservice, reload, unload, jtapi, quit");
        BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = lines.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                String answer = launcher.command(line);
                System.out.println(answer);
                if (answer.equals("destroyed")) {
                    break;
                }
            }
        }
        System.exit(0);
    }
}
