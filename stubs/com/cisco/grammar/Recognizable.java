/* Stand-in for the host engine's class com.cisco.grammar.Recognizable, written from the project's calls. */
package com.cisco.grammar;

public interface Recognizable {
}
