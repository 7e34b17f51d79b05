/* Stand-in for the host engine's class com.cisco.contact.ContactInactiveException, written from the project's calls. */
package com.cisco.contact;

import com.cisco.app.ApplicationException;

public class ContactInactiveException extends ApplicationException {
    public ContactInactiveException(String message) {
        super(message);
    }
}
