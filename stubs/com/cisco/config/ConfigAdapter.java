/* Stand-in for the host engine's class com.cisco.config.ConfigAdapter, written from the project's calls. */
package com.cisco.config;

public class ConfigAdapter {
    public void configCreated(ConfigEvent event) {
    }

    public void configModified(ConfigEvent event) {
    }

    public void configDeleted(ConfigEvent event) {
    }

    public void configRefresh(ConfigEvent event) {
    }

    public void configRefreshAll(ConfigEvent event) {
    }
}
