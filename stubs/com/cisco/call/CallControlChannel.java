/* Stand-in for the host engine's class com.cisco.call.CallControlChannel, written from the project's calls. */
package com.cisco.call;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.channel.Group;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.prompt.Playable;

/**
 * A channel of a CTI port group (the trunk number in its trunk group) that controls the call on it.
 * Its operations act on the call's state and events only; nothing is played or dialed. They throw
 * ContactInactiveException when no active call is on the channel.
 */
public class CallControlChannel extends Channel {
    public CallControlChannel(Group group, int id) {
        super(null, id, group);
    }

    private CallContact call() {
        Contact contact = getContact();
        if (contact == null || !contact.isActive()) {
            throw new ContactInactiveException("no active call on " + this);
        }
        return (CallContact) contact;
    }

    public void accept() throws ApplicationException {
        call().accept();
    }

    public void accept(long timeout) throws ApplicationException {
        call().accept();
    }

    /** Plays nothing: the stand-in has no media. */
    public void announcement(Playable prompt) throws ApplicationException {
        call();
    }

    public void disconnect() throws ApplicationException {
        call().disconnect(0);
    }

    public void disconnect(int treatment) throws ApplicationException {
        call().disconnect(treatment);
    }

    public void takeBackAndTransfer(String destination, long timeout) throws ApplicationException {
        call().transfer(destination, false);
    }

    public void consultTransfer(String destination, Playable whisper, long timeout, int mode) throws ApplicationException {
        call().transfer(destination, true);
    }

    public void consultTransfer(String destination, long timeout, int mode) throws ApplicationException {
        call().transfer(destination, true);
    }

    public void redirect(String destination) throws ApplicationException {
        call().transfer(destination, false);
    }

    public void blindTransfer(String destination) throws ApplicationException {
        call().transfer(destination, false);
    }

    /** The call is going to be aborted for that cause when its task ends (CallContact.taskEnded). */
    public void aborting(Throwable cause) {
        call().aborting(cause);
    }
}
