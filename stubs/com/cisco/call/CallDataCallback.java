/* Stand-in for the host engine's class com.cisco.call.CallDataCallback, written from the project's calls. */
package com.cisco.call;

import java.util.Map;

/** Told of every change of the CallDataContext it was added to. */
public interface CallDataCallback {
    void setCallData(int field, String value, Object info);

    void updateCallData(int field, String value, Object info);

    void setExpVariable(String name, String value, Object info);

    void updateExpVariable(String name, String value, Object info);

    void setExpVariable(String name, int index, String value, Object info);

    void updateExpVariable(String name, int index, String value, Object info);

    void setAllCallData(Map values, Object info);
}
