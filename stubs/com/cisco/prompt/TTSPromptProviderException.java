/* Stand-in for the host engine's class com.cisco.prompt.TTSPromptProviderException, written from the project's calls. */
package com.cisco.prompt;

public class TTSPromptProviderException extends PromptException {
    public TTSPromptProviderException(String message) {
        super(message);
    }
}
