/* Replacement for the maker's com.cisco.log.LogRealTimeFailures interface, written from the project's calls. */
package com.cisco.log;

/**
 * Failure kinds passed with "ModuleRunTimeFailure".
 */
public interface LogRealTimeFailures {
    String INIT_FAILURE = "INIT_FAILURE";
    String UPDATE_FAILURE = "UPDATE_FAILURE";
}
