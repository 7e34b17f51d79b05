/* Stand-in for the host engine's class com.cisco.contact.ContactInitializer, written from the project's calls. */
package com.cisco.contact;

public interface ContactInitializer {
    void init(Contact contact);
}
