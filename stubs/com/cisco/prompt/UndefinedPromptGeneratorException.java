/* Stand-in for the host engine's class com.cisco.prompt.UndefinedPromptGeneratorException, written from the project's calls. */
package com.cisco.prompt;

public class UndefinedPromptGeneratorException extends UndefinedPromptException {
    public UndefinedPromptGeneratorException(String message) {
        super(message);
    }
}
