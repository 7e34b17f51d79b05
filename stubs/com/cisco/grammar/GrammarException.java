/* Stand-in for the host engine's class com.cisco.grammar.GrammarException, written from the project's calls. */
package com.cisco.grammar;

public class GrammarException extends Exception {
    public GrammarException(String message, Throwable cause) {
        super(message, cause);
    }
}
