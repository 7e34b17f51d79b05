/* Stand-in for the host engine's class com.cisco.grammar.MultiDigitWordGrammar, written from the project's calls. */
package com.cisco.grammar;

public class MultiDigitWordGrammar extends MultiDigitGrammar {
}
