/* Stand-in for the host engine's class com.cisco.contact.ContactContext, written from the project's calls. */
package com.cisco.contact;

import com.cisco.app.ApplicationException;

/** Whether the contact has been handled (e.g. transferred to its destination). */
public class ContactContext {
    private final Contact contact;
    private volatile boolean handled;

    ContactContext(Contact contact) {
        this.contact = contact;
    }

    public boolean isHandled() {
        return handled;
    }

    public void setHandled() {
        if (!handled) {
            handled = true;
            contact.handled();
        }
    }

    /** Marks the contact handled, then runs the action that handles it and returns its result. */
    public Object setHandled(ContactAction action) throws ApplicationException {
        setHandled();
        return action.run();
    }
}
