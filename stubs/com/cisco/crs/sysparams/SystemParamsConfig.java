/* Stand-in for the host engine's class com.cisco.crs.sysparams.SystemParamsConfig, written from the project's calls. */
package com.cisco.crs.sysparams;

import com.cisco.config.Config;
import com.cisco.config.ConfigAdapter;
import com.cisco.config.ConfigEvent;
import com.cisco.config.ConfigException;
import com.cisco.config.HostConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The system parameters ("system.param.*" of the host configuration), read when fetched. */
public class SystemParamsConfig extends Config {
    private static final List<ConfigAdapter> LISTENERS = new CopyOnWriteArrayList<>();

    private final String separator = HostConfiguration.get("system.param.separator", ",");

    public static SystemParamsConfig getSystemParamsConfig() {
        return new SystemParamsConfig();
    }

    public static void addConfigListener(ConfigAdapter listener) throws ConfigException {
        LISTENERS.add(listener);
    }

    /** Launcher's hook: the parameters changed (configModified). */
    public static void modified() {
        ConfigEvent event = new ConfigEvent("system parameters");
        for (ConfigAdapter l : LISTENERS) {
            l.configModified(event);
        }
    }

    public String getParamSeparator() {
        return separator;
    }
}
