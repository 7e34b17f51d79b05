/* Stand-in for the host engine's class com.cisco.grammar.DigitGrammar, written from the project's calls. */
package com.cisco.grammar;

public class DigitGrammar {
    public static final char[] DIGITS = "0123456789*#".toCharArray();
    public static final int DIGITS_LENGTH = DIGITS.length;
}
