/*
 * Holds the name of an expanded call variable alongside the parent's id, limited to 32 characters
 * when built in code. On the wire the name follows the id, and equals and hashCode look only at
 * the name.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125ExpCallVarName extends Ged125ExpCallVariable {
    public final String name;

    Ged125ExpCallVarName() {
        this.name = null;
    }

    /**
     * The parent has already consumed the 4-byte id, so the name takes length - 4 characters; a
     * length of 12 gives an 8-character name.
     */
    Ged125ExpCallVarName(final short tag, final short length, final Ged125InputStream in) throws IOException {
        super(tag,length,in);

        short len = length;

        len -= 4;
        this.name = in.readSTRING(len);
    }

    public Ged125ExpCallVarName(final int id, final String name) {
        super(EXP_CALL_VAR_NAME,id);

        if (name == null) {
            throw new IllegalArgumentException("invalid null expanded call variable name");
        }

        if (name.length() > 32) {
            throw new IllegalArgumentException("invalid expanded call variable: " + name + "; length = " + name.length() + " > 32");
        }

        this.name = name;
    }

    @Override
    protected void writeMFIELD(final Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        // Written after the id that the parent writes, matching the read order.
        out.writeSTRING(this.name);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer(super.toString());
        buf.append(",name=").append(this.name);

        return buf.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Ged125ExpCallVarName)) {
            return false;
        }

        final Ged125ExpCallVarName varName = (Ged125ExpCallVarName)o;
        return this.name.equals(varName.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
