/* Stand-in for the host engine's class com.cisco.dialog.DialogChannel, written from the project's calls. */
package com.cisco.dialog;

public interface DialogChannel {
    DialogObject create(Class<?> type);

    boolean isASRSupported();
}
