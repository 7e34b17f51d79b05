/* Stand-in for the host engine's class com.cisco.prompt.PromptQueue, written from the project's calls. */
package com.cisco.prompt;

import com.cisco.dialog.RTPProperties;

public interface PromptQueue {
    RTPProperties.Payload getRTPPayload();

    void handlePromptError(PromptException e);
}
