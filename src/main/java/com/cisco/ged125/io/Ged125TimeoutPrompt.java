/*
 * Wraps one media type as a tagged field; the public constructor supplies TIMEOUT_PROMPT, while
 * the package-private ones serve decoding.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * The timeout prompt message field (tag 50) of a microapp menu or collect data request.
 */
public class Ged125TimeoutPrompt extends Ged125MediaSpecifierMessageField {

    Ged125TimeoutPrompt() {
    }

    /**
     * Called by the decoder with the tag and length already read; the base class reads the media
     * type from the stream.
     */
    Ged125TimeoutPrompt(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    /**
     * The microapp requests build this field even without a prompt. A null prompt is sent as the
     * null media type, which decodes again; an empty field would not.
     */
    public Ged125TimeoutPrompt(Ged125MediaType value) {
        super(TIMEOUT_PROMPT, value != null ? value : new Ged125NullMediaType('\0'));
    }
}
