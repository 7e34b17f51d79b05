/* Stand-in for the host engine's class com.cisco.wfapi.WFNameValueTuple, written from the project's calls. */
package com.cisco.wfapi;

/** A configured script variable: a name and its value. */
public class WFNameValueTuple {
    private final String name;
    private final Object value;

    public WFNameValueTuple(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
