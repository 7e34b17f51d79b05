/* Stand-in for the host engine's class com.cisco.grammar.MultiDigitGrammar, written from the project's calls. */
package com.cisco.grammar;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiDigitGrammar implements Recognizable {
    protected final Map<Character, String> tags = new LinkedHashMap<>();

    public void add(char key, String tag) {
        if (new String(DigitGrammar.DIGITS).indexOf(key) < 0)
            throw new IllegalArgumentException("not a DTMF key: " + key);
        tags.put(key, tag);
    }
}
