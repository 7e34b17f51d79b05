/* Stand-in for the host engine's class com.cisco.channel.Channel, written from the project's calls. */
package com.cisco.channel;

import com.cisco.app.ApplicationException;
import com.cisco.contact.Contact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A channel of a group (for a call control channel: the trunk number in its trunk group), or a
 * dynamic channel added to a contact. Every state change is reported to the channel listeners and
 * to the channel's group.
 */
public class Channel {
    public static class State {
        private final String name;

        protected State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    public static class Idle extends State {
        protected Idle() {
            super("IDLE");
        }
    }

    public static class OutOfService extends State {
        protected OutOfService() {
            super("OUT_OF_SERVICE");
        }
    }

    public static class Disposed extends State {
        protected Disposed() {
            super("DISPOSED");
        }
    }

    public static final State IDLE = new Idle();
    public static final State IN_USE = new State("IN_USE");
    public static final State OUT_OF_SERVICE = new OutOfService();

    private static final List<ChannelAdapter> listeners = new CopyOnWriteArrayList<>();

    private final String name;
    private final int id;
    private final Group group;
    private volatile State state = IDLE;
    private volatile Contact contact;

    protected Channel() {
        this(null, 0, null);
    }

    public Channel(String name, int id) {
        this(name, id, null);
    }

    protected Channel(String name, int id, Group group) {
        this.name = name;
        this.id = id;
        this.group = group;
    }

    public static void addAllChannelListener(ChannelAdapter listener) {
        listeners.add(listener);
    }

    public int getId() {
        return id;
    }

    public Group getGroup() {
        return group;
    }

    public State getState() {
        return state;
    }

    public Contact getContact() {
        return contact;
    }

    /** Puts the channel on a contact, or frees it with null (done by the contact). */
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    /** Changes the state and tells the channel listeners, then the group. */
    public void setState(State state) {
        this.state = state;
        ChannelEvent event = new ChannelEvent(this);
        for (ChannelAdapter l : listeners) {
            try {
                if (state instanceof OutOfService) {
                    l.channelOutOfService(event);
                } else if (state instanceof Idle) {
                    l.channelIdle(event);
                } else if (state instanceof Disposed) {
                    l.channelDisposed(event);
                } else {
                    l.channelInUse(event);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (group != null) {
            group.channelChanged();
        }
    }

    /** Launcher hook: takes the channel out of service, or puts it back (idle, or in use with a contact). */
    public void setInService(boolean inService) {
        setState(!inService ? OUT_OF_SERVICE : contact == null ? IDLE : IN_USE);
    }

    /** Nothing aborts a stand-in channel. */
    protected boolean isAborted() throws ApplicationException {
        return false;
    }

    public String toString() {
        return getClass().getSimpleName() + "[" + (group != null ? "group=" + group.getId() + "," : "")
                + (name != null ? name + "," : "") + "id=" + id + "," + state + "]";
    }
}
