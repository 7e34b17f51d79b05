/* Replacement for the maker's com.cisco.util.StringTokenizer class, written from the project's calls. */
package com.cisco.util;

/**
 * java.util.StringTokenizer: every character of the delimiter string separates tokens.
 */
public class StringTokenizer extends java.util.StringTokenizer {
    public StringTokenizer(String str, String delim) {
        super(str, delim);
    }
}
