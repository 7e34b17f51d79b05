/*
 * Reads typed values with props taking precedence over defaults, falling back key by key. The
 * boolean and long getters accept either typed objects or strings, and list dumps both layers for
 * diagnostics.
 */
package com.cisco.wf.subsystems.ged125;

import com.cisco.log.Log;
import com.cisco.util.ListProperties;
import com.cisco.util.ObservableProperties;

import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;

/**
 * The subsystem's properties (SubsystemGED125.properties) over their defaults. The properties are
 * read at each get, so an update is seen at once; a value that does not parse is reported with
 * ICM_CFG_ERROR and its default is used.
 */
class ConfigProperties implements Constants {
    /**
     * Only read, never written, by this class.
     */
    private final ObservableProperties props;
    private final ListProperties defaults;
    private final Log log;

    ConfigProperties(ObservableProperties props, ListProperties defaults, Log log) {
        this.props = props;
        this.defaults = defaults;
        this.log = log;
    }

    /** The configured value, else the default (a String or another object), else null. */
    private Object get(String key) {
        Object value = props.get(key);
        return value != null ? value : defaults.get(key);
    }

    boolean getBooleanProperty(String key) {
        Object value = get(key);
        // Anything not a Boolean is parsed from its trimmed text: only "true" in any case gives
        // true, so a missing key (text "null") or "yes" yields false.
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : Boolean.parseBoolean(String.valueOf(value).trim());
    }

    long getLongProperty(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            // Any Number default, such as an Integer, is converted with longValue.
            return ((Number)value).longValue();
        }
        try {
            // Example: " 30 " trims to 30, while "30s" or a missing key fails and falls to the
            // catch.
            return Long.parseLong(String.valueOf(value).trim());
        }
        catch (NumberFormatException e) {
            log.log("ICM_CFG_ERROR", new Object[] {CONFIG_FILENAME, key, "invalid number, the default is used", e});
            // Requires the default for key to be a Number; a String default or no default makes
            // this line throw instead.
            return ((Number)defaults.get(key)).longValue();
        }
    }

    /** Prints every key with its value, the configured ones first. */
    void list(PrintWriter out) {
        // TreeSet sorts the keys so the output order is stable; the keys must be mutually
        // comparable.
        Set<Object> keys = new TreeSet<Object>(props.keySet());
        for (Object key : keys) {
            out.println(key + "=" + props.get(key));
        }
        keys = new TreeSet<Object>(defaults.keySet());
        // Drops the keys already printed, so each key appears once, with the value that get would
        // return.
        keys.removeAll(props.keySet());
        for (Object key : keys) {
            out.println(key + "=" + defaults.get(key) + " (default)");
        }
    }
}
