/* Stand-in for the host engine's class com.cisco.dialog.SimpleRecognitionDialog, written from the project's calls. */
package com.cisco.dialog;

import com.cisco.grammar.Recognizable;
import com.cisco.prompt.Playable;

public interface SimpleRecognitionDialog extends DialogObject {
    void setMaxErrors(int maxErrors);

    void setTimeout(long timeout);

    void setInitialPrompt(Playable prompt);

    void setErrorPrompt(Playable prompt);

    void setTimeoutPrompt(Playable prompt);

    void setGrammar(Recognizable grammar);

    class Result extends DialogObject.Result {
        private final String tag;

        public Result(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
