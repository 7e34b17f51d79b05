/*
 * Holds one element of an expanded call variable array: the parent's variable id plus a one-byte
 * index and a string value. The fields are encoded as id, index and then value, which is the order
 * the stream constructor reads them back.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125ExpCallVarArray extends Ged125ExpCallVariable {
    public final short index;
    public final String value;

    Ged125ExpCallVarArray() {
        this.index = -1;
        this.value = null;
    }

    /**
     * length counts the 4-byte id read by the parent and the 1-byte index, and the rest is the
     * string, so a length of 15 gives a 10-character value.
     */
    Ged125ExpCallVarArray(final short tag, final short length, final Ged125InputStream in) throws IOException {
        super(tag, length, in);

        short len = length;

        len -= 4;
        this.index = in.readUCHAR();
        len--;
        this.value = in.readSTRING(len);
    }

    public Ged125ExpCallVarArray(final int id, final short index, final String value) {
        super(EXP_CALL_VAR_ARRAY,id);

        // The index must fit the unsigned byte that writeUCHAR writes.
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("invalid expanded call variable index: " + index);
        }

        if (value == null || value.length() > 210) {
            throw new IllegalArgumentException("invalid value: "+value +"for expanded call variable");
        }

        this.index = index;
        this.value = value;
    }

    @Override
    protected void writeMFIELD(final Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        out.writeUCHAR(this.index);
        out.writeSTRING(this.value);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer(super.toString());
        buf.append(",index=").append(this.index);
        buf.append(",value=").append(this.value);

        return buf.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Ged125ExpCallVarArray)) {
            return false;
        }

        final Ged125ExpCallVarArray array = (Ged125ExpCallVarArray)o;
        return this.index == array.index && this.value.equals(array.value);
    }

    @Override
    public int hashCode() {
        // Example: index 2 and value "ab" give 31*2 + 3105 = 3167.
        return 31 * this.index + this.value.hashCode();
    }
}
