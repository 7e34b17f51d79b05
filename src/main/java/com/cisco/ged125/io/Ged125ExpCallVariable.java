/*
 * Base for expanded call variable fields. It holds the numeric variable id, read and written as a
 * UINT right after the parent's field header, and subclasses append their own data after it.
 * hashCode returns the id itself.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public abstract class Ged125ExpCallVariable extends Ged125MessageField {
    public final int id;

    Ged125ExpCallVariable() {
        this.id = -1;
    }

    Ged125ExpCallVariable(final short tag, final short length, final Ged125InputStream in) throws IOException {
        super(tag);
        this.id = in.readUINT();
    }

    /**
     * Negative ids are rejected.
     */
    Ged125ExpCallVariable(final short tag, final int id) {
        super(tag);

        if (id < 0 || id > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("invalid expanded call variable identifier: " + id);
        }

        this.id = id;
    }

    @Override
    protected void writeMFIELD(final Ged125OutputStream out) throws IOException {
        super.writeMFIELD(out);
        out.writeUINT(this.id);
    }

    @Override
    public String toString() {
        return "id=" + this.id;
    }

    @Override
    public int hashCode() {
        return this.id;
    }
}
