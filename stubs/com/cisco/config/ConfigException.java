/* Stand-in for the host engine's class com.cisco.config.ConfigException, written from the project's calls. */
package com.cisco.config;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
