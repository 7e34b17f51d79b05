/*
 * Holds the string value of an expanded call variable after the parent's id, limited to 210
 * characters when built in code. equals and hashCode compare only the value.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125ExpCallVarValue extends Ged125ExpCallVariable {
    public final String value;

    Ged125ExpCallVarValue() {
        this.value = null;
    }

    /**
     * Subtracts the 4 bytes of id already read by the parent, and the rest of length is the value,
     * so a length of 214 yields 210 characters.
     */
    Ged125ExpCallVarValue(final short tag, final short length, final Ged125InputStream in) throws IOException {
        super(tag, length, in);

        short len = length;

        len -= 4;
        this.value = in.readSTRING(len);
    }

    public Ged125ExpCallVarValue(final int id, final String value) {
        super(EXP_CALL_VAR_VALUE,id);

        // A null value is rejected, along with any value longer than 210 characters.
        if (value == null || value.length() > 210) {
            throw new IllegalArgumentException("invalid value: " + value + "for expanded call variable");
        }

        this.value = value;
    }

    @Override
    protected void writeMFIELD(final Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        out.writeSTRING(this.value);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer(super.toString());
        buf.append(",value=").append(this.value);

        return buf.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Ged125ExpCallVarValue)) {
            return false;
        }

        final Ged125ExpCallVarValue varValue = (Ged125ExpCallVarValue)o;
        return this.value.equals(varValue.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }
}
