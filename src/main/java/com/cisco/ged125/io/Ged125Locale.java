/*
 * Message field holding a Locale, sent as the Locale's toString form and parsed back with
 * LocaleFormat.parseLocale.
 */
package com.cisco.ged125.io;

import com.cisco.text.LocaleFormat;

import java.io.IOException;
import java.util.Locale;

public class Ged125Locale extends Ged125MessageField {

    public final Locale value;

    Ged125Locale() {
        super();
        value = null;
    }

    Ged125Locale(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag);
        // length is the field body length, so the whole body is the locale text.
        value = LocaleFormat.parseLocale(in.readSTRING(length));
    }

    public Ged125Locale(Locale value) {
        super(LOCALE);
        if(value == null) throw new IllegalArgumentException("invalid null value");
	 // The text form is limited to 10 characters; "en_US" uses 5.
	 if (value.toString().length() > 10)
	 	throw new IllegalArgumentException("invalid locale: " + value);
        this.value = value;
    }

    protected void writeMFIELD(Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        // Writes the same text form that the stream constructor parses back.
        out.writeSTRING(value.toString());
    }

    public String toString() {
        return value.toString();
    }
}
