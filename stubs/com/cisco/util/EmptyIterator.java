/* Replacement for the maker's com.cisco.util.EmptyIterator class, written from the project's calls. */
package com.cisco.util;

import java.util.Iterator;

/**
 * Holds the empty Iterator.
 */
public final class EmptyIterator {
    public static final Iterator iterator = java.util.Collections.emptyIterator();

    private EmptyIterator() {
    }
}
