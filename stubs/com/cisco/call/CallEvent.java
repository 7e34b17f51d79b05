/* Stand-in for the host engine's class com.cisco.call.CallEvent, written from the project's calls. */
package com.cisco.call;

/**
 * A call event of a contact, named after the CallAdapter method that receives it. idToString names
 * the call states by id; a CallContact's state is one of these names.
 */
public class CallEvent {
    static final int RECEIVED = 0;
    static final int ATTRIBUTED = 1;
    static final int ACCEPTED = 2;
    static final int TRANSFERRING = 3;
    static final int TRANSFERRED = 4;
    static final int DISCONNECTED = 5;
    static final int ABORTED = 6;
    private static final String[] STATES = {
        "RECEIVED", "ATTRIBUTED", "ACCEPTED", "TRANSFERRING", "TRANSFERRED", "DISCONNECTED", "ABORTED"
    };

    private final CallContact contact;
    private final String name;
    private final int treatment;
    private final boolean remote;
    private final int reason;
    private final Throwable exception;

    CallEvent(CallContact contact, String name) {
        this(contact, name, 0, false, 0, null);
    }

    CallEvent(CallContact contact, String name, int treatment, boolean remote, int reason, Throwable exception) {
        this.contact = contact;
        this.name = name;
        this.treatment = treatment;
        this.remote = remote;
        this.reason = reason;
        this.exception = exception;
    }

    public static String idToString(int id) {
        return id >= 0 && id < STATES.length ? STATES[id] : String.valueOf(id);
    }

    /** The disconnect treatment (CallContact.Treatment), 0 for none. */
    public int getTreatment() {
        return treatment;
    }

    /** Whether the far end (the caller) ended the call. */
    public boolean isRemote() {
        return remote;
    }

    /** Why the call was aborted (8: the application failed, see getException). */
    public int getReason() {
        return reason;
    }

    public Throwable getException() {
        return exception;
    }

    public String toString() {
        return "CallEvent[" + name + ",contact=" + contact.getId() + ",implId=" + contact.getImplId()
                + (treatment != 0 ? ",treatment=" + CallContact.Treatment.toString(treatment) : "")
                + (remote ? ",remote" : "") + (reason != 0 ? ",reason=" + reason : "")
                + (exception != null ? ",exception=" + exception : "") + "]";
    }
}
