/* Stand-in for the host engine's class com.cisco.prompt.UnsupportedTTSPromptException, written from the project's calls. */
package com.cisco.prompt;

public class UnsupportedTTSPromptException extends UnsupportedPromptException {
    public UnsupportedTTSPromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
