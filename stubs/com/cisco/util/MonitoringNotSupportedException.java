/* Replacement for the maker's com.cisco.util.MonitoringNotSupportedException class, written from the project's calls. */
package com.cisco.util;

/**
 * Changes of some properties cannot be watched.
 */
public class MonitoringNotSupportedException extends Exception {
}
