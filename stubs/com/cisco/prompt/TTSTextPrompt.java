/* Stand-in for the host engine's class com.cisco.prompt.TTSTextPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.util.Locale;

public class TTSTextPrompt extends Prompt {
    protected final String text;

    public TTSTextPrompt(String text, Locale locale) {
        this.text = text;
        this.locale = locale;
    }
}
