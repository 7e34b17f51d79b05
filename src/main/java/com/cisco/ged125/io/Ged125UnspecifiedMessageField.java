/*
 * Base for message fields that carry raw bytes. The bytes are read from a stream using the
 * header's length, or taken from a caller's array; writeMFIELD emits them after the superclass
 * output, and toString shows them as a hex dump.
 */
package com.cisco.ged125.io;

import com.sun.jndi.toolkit.chars.HexDumpEncoder;

import java.io.IOException;

public abstract class Ged125UnspecifiedMessageField extends Ged125MessageField {
    public final byte[] value;

    Ged125UnspecifiedMessageField() {
        this.value = null;
    }

    Ged125UnspecifiedMessageField(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag);

        // The length taken from the field header sets how many bytes readUNSPEC consumes.
        this.value = in.readUNSPEC(length);
    }

    Ged125UnspecifiedMessageField(short tag, byte[] value) {
        super(tag);

        if (value == null) {
            throw new IllegalArgumentException("invalid null value");
        } else {
            // Only the reference is kept, so later changes to the caller's array show up in this
            // field.
            this.value = value;
        }
    }

    protected void writeMFIELD(Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);

        out.writeUNSPEC(this.value);
    }

    public String toString() {
        return new HexDumpEncoder().encodeBuffer(this.value);
    }
}
