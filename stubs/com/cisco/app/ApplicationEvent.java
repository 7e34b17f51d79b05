/* Stand-in for the host engine's class com.cisco.app.ApplicationEvent, written from the project's calls. */
package com.cisco.app;

import com.cisco.crs.app.icm.ApplicationConfig;

public class ApplicationEvent {
    private final Application application;
    private final ApplicationConfig.Cfg originalCfg;

    ApplicationEvent(Application application, ApplicationConfig.Cfg originalCfg) {
        this.application = application;
        this.originalCfg = originalCfg;
    }

    public Application getApplication() {
        return application;
    }

    /** The configuration before a reload. */
    public ApplicationConfig.Cfg getOriginalCfg() {
        return originalCfg;
    }

    public String toString() {
        return "ApplicationEvent[" + application.getName() + "]";
    }
}
