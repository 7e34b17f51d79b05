/* Stand-in for the host engine's class com.cisco.config.ConfigEvent, written from the project's calls. */
package com.cisco.config;

public class ConfigEvent {
    private final String table;

    public ConfigEvent(String table) {
        this.table = table;
    }

    public String toString() {
        return "ConfigEvent[" + table + "]";
    }
}
