/* Stand-in for the host engine's class com.cisco.config.ConfigNotFoundException, written from the project's calls. */
package com.cisco.config;

public class ConfigNotFoundException extends ConfigException {
    public ConfigNotFoundException(String message) {
        super(message);
    }
}
