/* Replacement for the maker's com.cisco.util.EmptyEnumerator class, written from the project's calls. */
package com.cisco.util;

import java.util.Enumeration;

/**
 * Holds the empty Enumeration.
 */
public final class EmptyEnumerator {
    public static final Enumeration enumeration = java.util.Collections.emptyEnumeration();

    private EmptyEnumerator() {
    }
}
