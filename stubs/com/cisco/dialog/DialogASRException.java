/* Stand-in for the host engine's class com.cisco.dialog.DialogASRException, written from the project's calls. */
package com.cisco.dialog;

import com.cisco.app.ApplicationException;

public class DialogASRException extends ApplicationException {
    public DialogASRException(String message) {
        super(message);
    }
}
