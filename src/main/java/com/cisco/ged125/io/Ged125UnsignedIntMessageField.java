/*
 * Base for message fields that carry one unsigned integer. The value is either read from an input
 * stream or checked against the range 0..UINT_MAX when given by a caller, and writeMFIELD emits it
 * after whatever the superclass writes.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public abstract class Ged125UnsignedIntMessageField extends Ged125MessageField {
    public final Integer value;

    Ged125UnsignedIntMessageField() {
        this.value = null;
    }

    Ged125UnsignedIntMessageField(short tag, short length, Ged125InputStream in) throws IOException {
        super(tag);

        // The length argument is not used here; readUINT decides how many bytes are consumed.
        this.value = in.readUINT();
    }

    Ged125UnsignedIntMessageField(short tag, Integer value) {
        super(tag);

        // Null is rejected first, because unboxing it in the range check would throw
        // NullPointerException.
        if (value == null) {
            throw new IllegalArgumentException("invalid null value");
        } else if ((value.intValue() < 0) || (value.intValue() > UINT_MAX)) {
            throw new IllegalArgumentException("invalid uint value: " + value);
        } else {
            this.value = value;
        }
    }

    protected void writeMFIELD(Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);

        out.writeUINT(this.value);
    }

    public String toString() {
        return this.value.toString();
    }
}
