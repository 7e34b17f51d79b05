/*
 * Wraps one media type as a tagged field; the public constructor supplies INITIAL_PROMPT, while
 * the package-private ones serve decoding, where the tag and length come from the stream.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * The initial prompt message field (tag 48) of a microapp menu or collect data request.
 */
public class Ged125InitialPrompt extends Ged125MediaSpecifierMessageField {

    Ged125InitialPrompt() {
    }

    Ged125InitialPrompt(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag, length, in);
    }

    /**
     * The microapp requests build this field even without a prompt. A null prompt is sent as the
     * null media type, which decodes again; an empty field would not.
     */
    public Ged125InitialPrompt(Ged125MediaType value) {
        super(INITIAL_PROMPT, value != null ? value : new Ged125NullMediaType('\0'));
    }
}
