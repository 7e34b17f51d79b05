/* Stand-in for the host engine's class com.cisco.wfapi.WFContextDefinition, written from the project's calls. */
package com.cisco.wfapi;

import java.util.Collections;
import java.util.Map;

/** The values a workflow defines for its context, by key. */
public class WFContextDefinition {
    private final Map<String, ?> values;

    public WFContextDefinition(Map<String, ?> values) {
        this.values = values == null ? Collections.<String, Object>emptyMap() : values;
    }

    public Object getValue(String key) {
        return values.get(key);
    }
}
