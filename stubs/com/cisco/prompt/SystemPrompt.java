/* Stand-in for the host engine's class com.cisco.prompt.SystemPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.util.Locale;

public class SystemPrompt extends Prompt {
    protected final String name;

    public SystemPrompt(String name, Locale locale) {
        this.name = name;
        this.locale = locale;
    }
}
