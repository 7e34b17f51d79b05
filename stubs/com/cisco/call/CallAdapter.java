/* Stand-in for the host engine's class com.cisco.call.CallAdapter, written from the project's calls. */
package com.cisco.call;

/** Receives the call events of a contact it was added to (CallContact.addChannel). */
public class CallAdapter {
    public void callImplIdChanged(CallEvent event) {
    }

    public void callAnswered(CallEvent event) {
    }

    public void callDisconnected(CallEvent event) {
    }

    public void callRejected(CallEvent event) {
    }

    public void callAborted(CallEvent event) {
    }

    public void callConnected(CallEvent event) {
    }

    public void callHandled(CallEvent event) {
    }

    public void callTransferred(CallEvent event) {
    }

    public void callTransferFailed(CallEvent event) {
    }

    public void callConnectAnswered(CallEvent event) {
    }

    public void callTransferAnswered(CallEvent event) {
    }

    public void callAttributed(CallEvent event) {
    }
}
