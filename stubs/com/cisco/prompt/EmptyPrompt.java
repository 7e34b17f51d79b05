/* Stand-in for the host engine's class com.cisco.prompt.EmptyPrompt, written from the project's calls. */
package com.cisco.prompt;

public class EmptyPrompt extends Prompt {
    public static final EmptyPrompt prompt = new EmptyPrompt();

    private EmptyPrompt() {
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
    }
}
