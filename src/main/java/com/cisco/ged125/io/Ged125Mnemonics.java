/*
 * Constants for log message lookup; as an interface, implementing classes use the names
 * unqualified. Example: INVALID_MSG resolves to "INVALID_MSG".
 */
package com.cisco.ged125.io;

/**
 * Log message names used by the io classes. Each value equals its name. Level names come from
 * LogLevels and must not be declared here.
 */
public interface Ged125Mnemonics {
    String INVALID_MEDIA_PROTOCOL = "INVALID_MEDIA_PROTOCOL";
    String INVALID_MSG_FIELD = "INVALID_MSG_FIELD";
    String INVALID_MSG = "INVALID_MSG";
    String MSG_RECEIVED = "MSG_RECEIVED";
    String SENDING_MSG = "SENDING_MSG";
}
