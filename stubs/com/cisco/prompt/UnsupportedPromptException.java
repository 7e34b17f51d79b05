/* Stand-in for the host engine's class com.cisco.prompt.UnsupportedPromptException, written from the project's calls. */
package com.cisco.prompt;

public class UnsupportedPromptException extends PromptException {
    public UnsupportedPromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
