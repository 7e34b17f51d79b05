/* Stand-in for the host engine's class com.cisco.wfapi.WFNonDisplayableException, written from the project's calls. */
package com.cisco.wfapi;

public interface WFNonDisplayableException {
}
