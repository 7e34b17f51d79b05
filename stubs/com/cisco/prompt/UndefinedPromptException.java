/* Stand-in for the host engine's class com.cisco.prompt.UndefinedPromptException, written from the project's calls. */
package com.cisco.prompt;

public class UndefinedPromptException extends PromptException {
    public UndefinedPromptException(String message) {
        super(message);
    }

    public UndefinedPromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
