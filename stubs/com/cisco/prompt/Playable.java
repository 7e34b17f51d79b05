/* Stand-in for the host engine's class com.cisco.prompt.Playable, written from the project's calls. */
package com.cisco.prompt;

public interface Playable {
    void appendTo(PromptQueue queue, PromptContext context) throws PromptException;
}
