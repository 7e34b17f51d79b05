/* Replacement for the maker's com.cisco.util.Currency class, written from the project's calls. */
package com.cisco.util;

/**
 * A currency named by its code, e.g. "USD"; toString gives the code back.
 */
public class Currency {
    public static final Currency US = new Currency("USD");
    public static final Currency EURO = new Currency("EUR");
    public static final Currency UK = new Currency("GBP");
    public static final Currency FRANCE = new Currency("FRF");
    public static final Currency GERMANY = new Currency("DEM");
    public static final Currency ITALY = new Currency("ITL");
    public static final Currency SPAIN = new Currency("ESP");

    private final String currency;

    public Currency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String toString() {
        return currency;
    }
}
