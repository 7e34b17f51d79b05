/* Stand-in for the host engine's class com.cisco.wfapi.WFTask, written from the project's calls. */
package com.cisco.wfapi;

public interface WFTask {
    void execute() throws WFRuntimeException;
}
