/* Stand-in for the host engine's class com.cisco.dialog.DialogObject, written from the project's calls. */
package com.cisco.dialog;

public interface DialogObject {
    void setBargeIn(boolean bargeIn);

    void setFlushBufferedDigits(boolean flush);

    void setContinueOnPromptErrors(boolean continueOnErrors);

    void setInterruptible(boolean interruptible);

    Result invoke();

    class Result {
    }

    class Timeout extends Result {
    }

    class MaxErrorsReached extends Result {
    }
}
