/* Replacement for the maker's com.cisco.text.LocaleFormat class, written from the project's calls. */
package com.cisco.text;

import java.util.Locale;

public class LocaleFormat {
    /**
     * The inverse of Locale.toString: "en_US" gives language en, country US; '-' also separates.
     * Returns null for null.
     */
    public static Locale parseLocale(String locale) {
        if (locale == null) {
            return null;
        }
        String[] parts = locale.trim().split("[_-]", 3);
        return new Locale(parts[0], (parts.length > 1) ? parts[1] : "", (parts.length > 2) ? parts[2] : "");
    }
}
