/* Stand-in for the host engine's class com.cisco.call.CallContact, written from the project's calls. */
package com.cisco.call;

import com.cisco.app.Application;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.channel.MissingChannelException;
import com.cisco.contact.Contact;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * An inbound call arriving on a call control channel (a route point / CTI port). The launcher plays
 * the telephony side with arrive, attribute, hangUp and taskEnded; the call control channel's
 * operations change the call the same way. Each change is told to the listeners added with
 * addChannel, synchronously, on the thread that made it.
 * <p>
 * The call's numbers come from the map given to arrive, by these keys (case ignored): ani, clid,
 * calling, dnis, dialed, called, original.called, original.dialed, last.redirected, uui and
 * arrival.type (default DIRECT).
 */
public class CallContact extends Contact {
    /** What is played as the default treatment. */
    public static final Playable TREATMENT = new Playable() {
        public void appendTo(PromptQueue queue, PromptContext context) {
        }

        public String toString() {
            return "TREATMENT";
        }
    };

    /** The disconnect treatments, by number. */
    public static final class Treatment {
        private static final String[] NAMES = { "NONE", "RNA", "BUSY", "REORDER" };

        private Treatment() {
        }

        /** The treatment of that name, -1 if there is none. */
        public static int fromString(String name) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    return i;
                }
            }
            return -1;
        }

        public static String toString(int treatment) {
            return treatment >= 0 && treatment < NAMES.length ? NAMES[treatment] : String.valueOf(treatment);
        }
    }

    /** Lets the holder of a channel of the call change the call's data. */
    public class Controller {
        public void setANI(String ani) {
            data.put("ani", ani);
        }

        public void setCED(String ced) {
            data.put("ced", ced);
        }
    }

    private final Map<String, String> data = Collections.synchronizedMap(new HashMap<>());
    private final List<CallAdapter> listeners = new CopyOnWriteArrayList<>();
    private final Controller controller = new Controller();
    private boolean accepted;
    private volatile Throwable aborting;

    private CallContact(Map<String, String> data) {
        super(true, CallEvent.idToString(CallEvent.RECEIVED));
        for (Map.Entry<String, String> e : data.entrySet()) {
            this.data.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
    }

    /**
     * Launcher hook: a call arrives on the channel, which must be idle. The channel goes in use and
     * the contact initializers run.
     */
    public static CallContact arrive(CallControlChannel channel, Map<String, String> data) {
        CallContact contact;
        synchronized (channel) {
            if (!(channel.getState() instanceof Channel.Idle)) {
                throw new IllegalStateException(channel + " is not idle");
            }
            contact = new CallContact(data);
            contact.channels.add(channel);
            channel.setContact(contact);
        }
        channel.setState(Channel.IN_USE);
        contact.runInitializers();
        return contact;
    }

    /** Launcher hook: the application and its task take the call (callAttributed). */
    public void attribute(Application application, ApplicationTask task) {
        this.application = application;
        this.task = task;
        state = CallEvent.idToString(CallEvent.ATTRIBUTED);
        fire(new CallEvent(this, "callAttributed"), CallAdapter::callAttributed);
    }

    /** Launcher hook: the caller hangs up (callDisconnected, remote); the call's task is interrupted. */
    public void hangUp() {
        end(CallEvent.DISCONNECTED, new CallEvent(this, "callDisconnected", 0, true, 0, null), CallAdapter::callDisconnected);
        ApplicationTask t = task;
        if (t != null) {
            try {
                t.interrupt(new ApplicationInterruption("contact " + getId() + " hung up"));
            } catch (ApplicationTaskInactiveException | InterruptedException e) {
                // the task has ended
            }
        }
    }

    /**
     * Launcher hook: the application's task has ended, with the exception it failed with or null.
     * A call still up is then aborted (callAborted, reason 8) with that exception or the cause given
     * to the channel's aborting(..), or else disconnected.
     */
    public void taskEnded(Throwable failure) {
        Throwable cause = failure != null ? failure : aborting;
        if (cause != null) {
            end(CallEvent.ABORTED, new CallEvent(this, "callAborted", 0, false, 8, cause), CallAdapter::callAborted);
        } else {
            end(CallEvent.DISCONNECTED, new CallEvent(this, "callDisconnected"), CallAdapter::callDisconnected);
        }
    }

    /** Adds a channel to the call; the listener gets the call's events from now on. */
    public Controller addChannel(Channel channel, CallAdapter listener)
            throws DuplicateChannelException, ChannelExecutionException, MissingChannelException {
        for (Channel ch : channels) {
            if (ch.getClass() == channel.getClass()) {
                throw new DuplicateChannelException("contact " + getId() + " already has a " + channel.getClass().getName());
            }
        }
        channels.add(channel);
        channel.setContact(this);
        listeners.add(listener);
        return controller;
    }

    void accept() {
        synchronized (this) {
            if (accepted) {
                return;
            }
            accepted = true;
            state = CallEvent.idToString(CallEvent.ACCEPTED);
        }
        fire(new CallEvent(this, "callAnswered"), CallAdapter::callAnswered);
    }

    void disconnect(int treatment) {
        end(CallEvent.DISCONNECTED, new CallEvent(this, "callDisconnected", treatment, false, 0, null), CallAdapter::callDisconnected);
    }

    /**
     * Transfers the call; a consult transfer is answered at the destination first. A destination
     * not made of 0-9*#+ is refused as invalid (reason 6), as a switch refuses an unknown number.
     */
    void transfer(String destination, boolean consult) {
        if (destination == null || !destination.matches("[0-9*#+]+")) {
            throw new ChannelExecutionException("invalid destination: " + destination, 6);
        }
        state = CallEvent.idToString(CallEvent.TRANSFERRING);
        if (consult) {
            fire(new CallEvent(this, "callTransferAnswered"), CallAdapter::callTransferAnswered);
        }
        end(CallEvent.TRANSFERRED, new CallEvent(this, "callTransferred"), CallAdapter::callTransferred);
    }

    void aborting(Throwable cause) {
        aborting = cause;
    }

    protected void handled() {
        fire(new CallEvent(this, "callHandled"), CallAdapter::callHandled);
    }

    /** Ends an active call: it goes inactive, the listeners get the event, its channels are freed. */
    private void end(int newState, CallEvent event, BiConsumer<CallAdapter, CallEvent> callback) {
        synchronized (this) {
            if (!active) {
                return;
            }
            active = false;
            state = CallEvent.idToString(newState);
        }
        fire(event, callback);
        for (Channel ch : channels) {
            if (ch instanceof CallControlChannel && ch.getContact() == this) {
                ch.setContact(null);
                if (!(ch.getState() instanceof Channel.OutOfService)) {
                    ch.setState(Channel.IDLE);
                }
            }
        }
    }

    private void fire(CallEvent event, BiConsumer<CallAdapter, CallEvent> callback) {
        for (CallAdapter l : listeners) {
            try {
                callback.accept(l, event);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public String getANI() {
        return data.get("ani");
    }

    public String getCLID() {
        return data.get("clid");
    }

    public String getCallingNumber() {
        return data.get("calling");
    }

    public String getDNIS() {
        return data.get("dnis");
    }

    public String getDialedNumber() {
        return data.get("dialed");
    }

    public String getCalledNumber() {
        return data.get("called");
    }

    public String getOriginalCalledNumber() {
        return data.get("original.called");
    }

    public String getOriginalDialedNumber() {
        return data.get("original.dialed");
    }

    public String getLastRedirectedNumber() {
        return data.get("last.redirected");
    }

    public String getUserToUserInfo() {
        return data.get("uui");
    }

    public String getArrivalTypeString() {
        return data.getOrDefault("arrival.type", "DIRECT");
    }
}
