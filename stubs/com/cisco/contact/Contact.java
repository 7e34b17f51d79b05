/* Stand-in for the host engine's class com.cisco.contact.Contact, written from the project's calls. */
package com.cisco.contact;

import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.Channel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A contact: an id, a media (implementation) id, its channels, the application and task that
 * handle it once it is attributed, and a state. Every new contact is given to the registered
 * initializers.
 */
public class Contact {
    private static final AtomicInteger ids = new AtomicInteger();
    private static final List<ContactInitializer> initializers = new CopyOnWriteArrayList<>();

    private final int id = ids.incrementAndGet();
    private final Object implId = String.valueOf(id);
    private final boolean inbound;
    private final ContactContext context = new ContactContext(this);
    protected final List<Channel> channels = new CopyOnWriteArrayList<>();
    protected volatile boolean active = true;
    protected volatile Object state;
    protected volatile Application application;
    protected volatile ApplicationTask task;

    protected Contact(boolean inbound, Object state) {
        this.inbound = inbound;
        this.state = state;
    }

    public static void addInitializer(ContactInitializer initializer) {
        initializers.add(initializer);
    }

    /** Gives this new contact to every initializer. */
    protected void runInitializers() {
        for (ContactInitializer i : initializers) {
            try {
                i.init(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** The contact's first channel of that class, or null. */
    public Channel getChannel(Class channelClass) {
        for (Channel ch : channels) {
            if (channelClass.isInstance(ch)) {
                return ch;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public Object getImplId() {
        return implId;
    }

    public Object getContactClass() {
        return getClass().getSimpleName();
    }

    public Object getType() {
        return inbound ? "INBOUND" : "OUTBOUND";
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInbound() {
        return inbound;
    }

    public Object getState() {
        return state;
    }

    public ContactContext getContext() {
        return context;
    }

    public ApplicationTask getTask() {
        return task;
    }

    public Application getApplication() {
        return application;
    }

    /** Called when the contact's context becomes handled. */
    protected void handled() {
    }

    public String toString() {
        return getContactClass() + "[id=" + id + ",implId=" + implId + "," + getType() + "," + state
                + (active ? "" : ",inactive") + "]";
    }
}
