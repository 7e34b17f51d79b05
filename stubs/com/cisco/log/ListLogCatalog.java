/* Replacement for the maker's com.cisco.log.ListLogCatalog class, written from the project's calls. */
package com.cisco.log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A catalog of log definitions. Subclasses are named "MIVR_" + sub-facility and are found by
 * Log.getLog. The level names are inherited from LogLevels.
 */
public abstract class ListLogCatalog implements LogLevels {
    private Map<String, LogDefinition> definitions;

    /**
     * The facility, sub-facility and locale name the catalog; Log already knows its sub-facility.
     */
    protected ListLogCatalog(String facility, String subFacility, Locale locale) {
    }

    protected abstract LogDefinition[] getContents();

    /**
     * getContents builds a new array on each call, so it is read once. The first of duplicate keys
     * wins. Returns null for a key the catalog does not hold.
     */
    synchronized LogDefinition getDefinition(String name) {
        if (definitions == null) {
            definitions = new HashMap<>();
            for (LogDefinition def : getContents()) {
                definitions.putIfAbsent(def.name, def);
            }
        }
        return definitions.get(name);
    }
}
