/*
 * Same shape as the other prompt fields, but tagged MEDIA_SPECIFIER.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A media specifier message field (tag 47), one prompt of a MICROAPP_PLAY.
 */
public class Ged125MediaSpecifier extends Ged125MediaSpecifierMessageField {

    Ged125MediaSpecifier() {
    }

    Ged125MediaSpecifier(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    /**
     * Unlike the prompt fields, a null value is passed on unchanged rather than replaced by the
     * null media type.
     */
    public Ged125MediaSpecifier(Ged125MediaType value) {
        super(MEDIA_SPECIFIER, value);
    }
}
