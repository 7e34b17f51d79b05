/* Stand-in for the host engine's class com.cisco.wfapi.WFNameValueTuple, written from the project's calls. */
package com.cisco.wfapi;

import com.cisco.config.HostConfiguration;

import java.util.List;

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

    /** The variables a configuration row gives as "NAME=VALUE,..." under the key; null when it gives none. */
    public static WFNameValueTuple[] list(String key) {
        List<String> pairs = HostConfiguration.list(key);
        if (pairs.isEmpty()) {
            return null;
        }
        WFNameValueTuple[] tuples = new WFNameValueTuple[pairs.size()];
        for (int i = 0; i < tuples.length; i++) {
            String[] pair = pairs.get(i).split("=", 2);
            tuples[i] = new WFNameValueTuple(pair[0].trim(), pair.length > 1 ? pair[1].trim() : "");
        }
        return tuples;
    }
}
