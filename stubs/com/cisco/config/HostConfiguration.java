/*
 * Stand-in for the host engine's configuration store, written from the project's calls: it is not
 * a class of the engine. The stand-ins of the engine's tables (ICM subsystem row, system
 * parameters, PG hosts, SubsystemGED125.properties, CTI port groups, ICM applications, VRU
 * scripts) all read their rows from one plain properties file: the file named by the system
 * property "ged125.host.config", else stubs/host.properties. The launcher or a test may load
 * another file; a reload is seen by every stand-in on its next read.
 */
package com.cisco.config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class HostConfiguration {
    public static final String PROPERTY = "ged125.host.config";
    public static final String DEFAULT_FILE = "stubs/host.properties";

    private static Properties properties;

    private HostConfiguration() {
    }

    /** Loads the given file (or the default one when null) as the host's tables. */
    public static synchronized void load(String file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file != null ? file : System.getProperty(PROPERTY, DEFAULT_FILE))) {
            p.load(in);
        }
        properties = p;
    }

    public static synchronized Properties properties() {
        if (properties == null) {
            try {
                load(null);
            } catch (IOException e) {
                throw new IllegalStateException("unable to read the host configuration", e);
            }
        }
        return properties;
    }

    public static String get(String key, String defaultValue) {
        String value = properties().getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    public static int getInt(String key, int defaultValue) {
        String value = get(key, null);
        return value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key, null);
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }

    /** The comma-separated values of a key, trimmed, empty ones left out. */
    public static List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : get(key, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
