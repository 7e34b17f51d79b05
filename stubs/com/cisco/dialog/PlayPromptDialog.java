/* Stand-in for the host engine's class com.cisco.dialog.PlayPromptDialog, written from the project's calls. */
package com.cisco.dialog;

import com.cisco.prompt.Playable;

public interface PlayPromptDialog extends DialogObject {
    void setSynchronous(boolean synchronous);

    void setPrompt(Playable prompt);
}
