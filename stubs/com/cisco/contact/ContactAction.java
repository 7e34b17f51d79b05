/* Stand-in for the host engine's class com.cisco.contact.ContactAction, written from the project's calls. */
package com.cisco.contact;

import com.cisco.app.ApplicationException;

public interface ContactAction {
    Object run() throws ApplicationException;
}
