/* Replacement for the maker's com.cisco.log.Log class, written from the project's calls. */
package com.cisco.log;

import com.cisco.io.IndentingPrintWriter;

import java.io.OutputStreamWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

/**
 * A log for one sub-facility, printing one line per record to System.out: time, sub-facility,
 * level, key, the catalog summary and the parameters. Levels up to INFO are printed unless the
 * system property "ged125.log.level" names another threshold (a level name such as DEBUG or
 * XDEBUG, or its number). No log call throws.
 */
public class Log implements LogLevels {
    private static final String[] LEVEL_NAMES = {
        "EMERGENCY", "ALERT", "FATAL", "ERROR", "WARNING", "NOTIFY", "INFO", "DEBUG", "XDEBUG", "XDEBUG2", "XDEBUG3"
    };
    private static final int THRESHOLD = threshold(System.getProperty("ged125.log.level"));
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final Map<String, Log> LOGS = new HashMap<>();

    private final String subFacility;
    private final ListLogCatalog catalog;
    private IndentingPrintWriter writer;

    private Log(String subFacility, ListLogCatalog catalog) {
        this.subFacility = subFacility;
        this.catalog = catalog;
    }

    /**
     * Returns the one log of the sub-facility, with the catalog class "MIVR_" + subFacility when
     * there is one. Without a catalog, keys are printed at INFO with their bare parameters.
     */
    public static synchronized Log getLog(String subFacility) {
        Log log = LOGS.get(subFacility);
        if (log == null) {
            ListLogCatalog catalog = null;
            try {
                catalog = (ListLogCatalog) Class.forName("MIVR_" + subFacility).getDeclaredConstructor().newInstance();
            } catch (Exception | LinkageError e) {
                // no catalog for this sub-facility
            }
            log = new Log(subFacility, catalog);
            LOGS.put(subFacility, log);
        }
        return log;
    }

    public boolean isEnabled(int level) {
        return level <= THRESHOLD;
    }

    public void log(String name) {
        log(name, null);
    }

    /**
     * Logs at the catalog severity of the key, INFO for a key the catalog does not hold.
     */
    public void log(String name, Object[] params) {
        LogDefinition def = definition(name);
        print((def != null) ? def.severity : INFO, name, def, params);
    }

    public void log(String name, int level, Object[] params) {
        print(level, name, definition(name), params);
    }

    public void debug(String text) {
        print(DEBUG, text, null, null);
    }

    public void debug(String text, Throwable t) {
        print(DEBUG, text, null, new Object[] {t});
    }

    public void debug(int level, String text) {
        print(level, text, null, null);
    }

    public void debug(String name, Object[] params) {
        print(DEBUG, name, definition(name), params);
    }

    public void debug(String name, int level, Object[] params) {
        print(level, name, definition(name), params);
    }

    /**
     * The one writer of this log, whatever the level; callers lock it to keep a dump together.
     */
    public synchronized IndentingPrintWriter debugWriter(int level) {
        if (writer == null) {
            writer = new IndentingPrintWriter(new OutputStreamWriter(System.out));
        }
        return writer;
    }

    private LogDefinition definition(String name) {
        try {
            return (catalog != null) ? catalog.getDefinition(name) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Parameters are named by the definition only when their count matches its parameters.
     */
    private void print(int level, String name, LogDefinition def, Object[] params) {
        if (!isEnabled(level)) {
            return;
        }
        StringBuilder line = new StringBuilder(TIME.format(LocalDateTime.now()));
        line.append(' ').append(subFacility).append(' ').append(levelName(level)).append(' ').append(name);
        if (def != null) {
            line.append(": ").append(def.message);
        }
        if (params != null && params.length > 0) {
            boolean named = def != null && def.params.length == params.length;
            line.append(" {");
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    line.append(", ");
                }
                if (named && def.params[i] != null) {
                    line.append(def.params[i].displayName).append('=');
                }
                line.append(value(params[i]));
            }
            line.append('}');
        }
        System.out.println(line);
    }

    private static String value(Object param) {
        try {
            return String.valueOf(param);
        } catch (RuntimeException e) {
            return param.getClass().getName() + " (" + e + ")";
        }
    }

    private static String levelName(int level) {
        return (level >= 0 && level < LEVEL_NAMES.length) ? LEVEL_NAMES[level] : String.valueOf(level);
    }

    private static int threshold(String level) {
        if (level != null) {
            for (int i = 0; i < LEVEL_NAMES.length; i++) {
                if (LEVEL_NAMES[i].equalsIgnoreCase(level.trim())) {
                    return i;
                }
            }
            try {
                return Integer.parseInt(level.trim());
            } catch (NumberFormatException e) {
                // fall back to the default
            }
        }
        return INFO;
    }
}
