/* Stand-in for the host engine's class com.cisco.app.ApplicationAdapter, written from the project's calls. */
package com.cisco.app;

public class ApplicationAdapter {
    public void appLoaded(ApplicationEvent event) {
    }

    public void appReloaded(ApplicationEvent event) {
    }

    public void appUnloaded(ApplicationEvent event) {
    }
}
