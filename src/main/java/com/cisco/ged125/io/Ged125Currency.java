/*
 * Wraps the currency field, which is carried on the wire as a string. Decoding turns a few long
 * currency names into codes through toISO before building a Currency. Encoding writes the
 * Currency's string form.
 */
package com.cisco.ged125.io;

import com.cisco.util.Currency;

import java.io.IOException;

/**
 * Currency message field.
 *   
 */
public class Ged125Currency extends Ged125MessageField {
    
    /**
     * Only strings longer than three characters are compared, ignoring case, with seven names;
     * "Euro" returns the code held by Currency.EURO. Short or unmatched strings come back
     * unchanged.
     */
    private static String toISO(String currency) {
	if(currency.length() > 3) {
	    if(currency.equalsIgnoreCase("dollar"))
		return Currency.US.getCurrency();
	    else if(currency.equalsIgnoreCase("euro"))
		return Currency.EURO.getCurrency();
	    else if(currency.equalsIgnoreCase("pound"))
		return Currency.UK.getCurrency();
	    else if(currency.equalsIgnoreCase("franc"))
		return Currency.FRANCE.getCurrency();
	    else if(currency.equalsIgnoreCase("mark"))
		return Currency.GERMANY.getCurrency();
	    else if(currency.equalsIgnoreCase("lira"))
		return Currency.ITALY.getCurrency();
	    else if(currency.equalsIgnoreCase("peseta"))
		return Currency.SPAIN.getCurrency();
	}
	return currency;
    }
    
    public final Currency value;

    Ged125Currency() {
        value = null;
    }
    
    Ged125Currency(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type);
	// Reads exactly length characters and normalises them with toISO.
	value = new Currency(toISO(in.readSTRING(length)));
    }

    public Ged125Currency(Currency currency) {
        super(CURRENCY);
        if(currency == null)
            throw new IllegalArgumentException("invalid null value");
        // Rejects a value whose string form is longer than 10 characters, since that form is what
        // writeMFIELD sends.
        if(currency.toString().length() > 10)
            throw new IllegalArgumentException("invalid currency: " + currency);
        value = currency;
    }

    protected void writeMFIELD(Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        // Writes the string form, which toISO passes unchanged when read back if it is three
        // characters or fewer.
        out.writeSTRING(value.toString());
    }
    
    public String toString() {
        return value.toString();
    }
}
