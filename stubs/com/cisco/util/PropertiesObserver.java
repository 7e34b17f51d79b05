/* Replacement for the maker's com.cisco.util.PropertiesObserver interface, written from the project's calls. */
package com.cisco.util;

/**
 * Told about changes of ObservableProperties.
 */
public interface PropertiesObserver {
    /** The properties changed. */
    void update(ObservableProperties properties);

    /** The properties can no longer be watched. */
    void failure(ObservableProperties properties);
}
