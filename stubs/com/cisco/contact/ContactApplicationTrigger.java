/* Stand-in for the host engine's class com.cisco.contact.ContactApplicationTrigger, written from the project's calls. */
package com.cisco.contact;

import com.cisco.app.ApplicationTrigger;

/** Carries a contact to Application.createTask. */
public class ContactApplicationTrigger extends ApplicationTrigger {
    private final Contact contact;

    public ContactApplicationTrigger(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public String toString() {
        return "ContactApplicationTrigger[" + contact + "]";
    }
}
