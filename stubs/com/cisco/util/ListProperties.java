/* Replacement for the maker's com.cisco.util.ListProperties class, written from the project's calls. */
package com.cisco.util;

import java.util.Properties;

/**
 * Properties holding the key/value pairs of getContents(); values need not be Strings, so read
 * them with get rather than getProperty.
 */
public abstract class ListProperties extends Properties {
    protected ListProperties() {
        Object[][] contents = getContents();
        for (int i = 0; i < contents.length; i++) {
            put(contents[i][0], contents[i][1]);
        }
    }

    /** The pairs {key, value}; called once, by the constructor. */
    protected abstract Object[][] getContents();
}
