/* Stand-in for the host engine's class com.cisco.prompt.UserPrompt, written from the project's calls. */
package com.cisco.prompt;

import java.util.Locale;

public class UserPrompt extends Prompt {
    protected final String name;

    public UserPrompt(String name) {
        this.name = name;
    }

    public UserPrompt(String name, Locale locale) {
        this(name);
        this.locale = locale;
    }
}
