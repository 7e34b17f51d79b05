package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Base for message fields whose body is a media type: a protocol byte and its payload, decoded
 * through Ged125InputStream.readMTYPE.
 */
public abstract class Ged125MediaSpecifierMessageField extends Ged125MessageField {

    public final Ged125MediaType value;

    Ged125MediaSpecifierMessageField() {
        super();
        value = null;
    }

    Ged125MediaSpecifierMessageField(
        short tag,
        short length,
        Ged125InputStream in
    ) throws IOException
    {
        super(tag);
        // length is the whole field body, including the protocol byte that readMTYPE consumes
        // first.
        value = in.readMTYPE(length);
    }

    /**
     * A null media type is rejected, so toString and writeMFIELD can dereference value without a
     * check.
     */
    Ged125MediaSpecifierMessageField(short tag, Ged125MediaType value) {
        super(tag);
        if(value == null) throw new IllegalArgumentException("invalid null value");
        this.value = value;
    }

    protected void writeMFIELD(Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        out.writeMTYPE(value);
    }

    public String toString() {
        return value.toString();
    }
}
