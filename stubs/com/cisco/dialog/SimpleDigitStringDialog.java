/* Stand-in for the host engine's class com.cisco.dialog.SimpleDigitStringDialog, written from the project's calls. */
package com.cisco.dialog;

import com.cisco.prompt.Playable;

public interface SimpleDigitStringDialog extends DialogObject {
    void setClearDigitsOnRetry(boolean clear);

    void setMaxErrors(int maxErrors);

    void setMaxDigits(int maxDigits);

    void setInitialTimeout(long timeout);

    void setInterdigitTimeout(long timeout);

    void setCancelKey(char key);

    void setTerminatingKey(char key);

    void setDigitFilter(String digits);

    void setInitialPrompt(Playable prompt);

    void setErrorPrompt(Playable prompt);

    void setTimeoutPrompt(Playable prompt);

    class Result extends DialogObject.Result {
        private final String digits;

        public Result(String digits) {
            this.digits = digits;
        }

        public String getDigits() {
            return digits;
        }
    }

    class Timeout extends Result {
        public Timeout(String digits) {
            super(digits);
        }
    }

    class MaxErrorsReached extends Result {
        public MaxErrorsReached(String digits) {
            super(digits);
        }
    }
}
