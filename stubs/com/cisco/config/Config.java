/* Stand-in for the host engine's class com.cisco.config.Config, written from the project's calls. */
package com.cisco.config;

import com.cisco.util.ObservableProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A configuration row; also the engine's properties files, each held in the host configuration
 * under the keys "NAME.*" for the file "NAME.properties".
 */
public class Config {
    private static final Map<String, ObservableProperties> FILES = new HashMap<>();

    /** The properties of this file; the same object for each call, kept current by reloadProperties. */
    public static synchronized Properties getProperties(String file) {
        ObservableProperties props = FILES.get(file);
        if (props == null) {
            props = new ObservableProperties();
            fill(file, props);
            FILES.put(file, props);
        }
        return props;
    }

    /** Launcher's hook: reads every properties file again from the host configuration and tells its observers. */
    public static void reloadProperties() {
        Map<String, ObservableProperties> files;
        synchronized (Config.class) {
            files = new HashMap<>(FILES);
        }
        for (Map.Entry<String, ObservableProperties> e : files.entrySet()) {
            fill(e.getKey(), e.getValue());
            e.getValue().fireUpdate();
        }
    }

    private static void fill(String file, ObservableProperties props) {
        String prefix = file.replaceFirst("\\.properties$", "") + ".";
        Properties host = HostConfiguration.properties();
        synchronized (props) {
            props.clear();
            for (String key : host.stringPropertyNames()) {
                if (key.startsWith(prefix)) {
                    props.setProperty(key.substring(prefix.length()), host.getProperty(key).trim());
                }
            }
        }
    }
}
