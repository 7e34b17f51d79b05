/*
 * String field carrying the text of a microapp failure; decoding reads the tag and length first,
 * while encoding supplies MICROAPP_ERROR_TEXT and a limit of 255 characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * The error text message field (tag 56) of a MICROAPP_RESULT.
 */
public class Ged125MicroappErrorText extends Ged125StringMessageField {

    Ged125MicroappErrorText() {
    }

    Ged125MicroappErrorText(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    /**
     * The text is an exception message of any length, so it is cut to the 255 characters a field
     * can hold; callers read the kept text back from value.
     */
    public Ged125MicroappErrorText(String text) {
        super(MICROAPP_ERROR_TEXT, text, 255);
    }
}
