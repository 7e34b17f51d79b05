/* Stand-in for the host engine's class com.cisco.prompt.InputStreamPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.io.InputStream;
import java.util.Locale;

public class InputStreamPrompt extends Prompt {
    protected final InputStream stream;

    public InputStreamPrompt(InputStream stream, Locale locale) {
        this.stream = stream;
        this.locale = locale;
    }
}
