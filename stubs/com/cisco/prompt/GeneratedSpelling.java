/* Stand-in for the host engine's class com.cisco.prompt.GeneratedSpelling, written from the project's calls. */
package com.cisco.prompt;

public class GeneratedSpelling extends Prompt {
    protected final String text;

    public GeneratedSpelling(String text) {
        this.text = text;
    }
}
