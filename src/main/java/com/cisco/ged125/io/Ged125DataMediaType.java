/*
 * Describes a data media item under protocol 'D' that carries a playback type, a playback format
 * and a text payload. The stream constructor decodes these three after the parent has taken the
 * protocol. writeMTYPE encodes them in the same order after the parent's part. toString, equals
 * and hashCode cover the same fields on top of the parent's, and both protocol-taking constructors
 * throw unless protocol is 'D'.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public class Ged125DataMediaType extends Ged125MediaType {
    public final int type;
    public final int format;
    public final String data;

    /**
     * Sets type and format to -1 and data to null, values the public constructor would reject.
     */
    Ged125DataMediaType() {
        this.type = -1;
        this.format = -1;
        this.data = null;
    }

    /**
     * length covers type, format and the string, and each UINT takes 4 of it, so a length of 30
     * leaves a 22-character string. Values are kept as read, without the range checks of the
     * public constructor.
     */
    Ged125DataMediaType(final char protocol, final short length, final Ged125InputStream in) throws IOException {
        super(protocol);

        if (protocol != 'D') {
            throw new IllegalArgumentException("invalid data media protocol: " + protocol);
        }

        short len = length;

        this.type = in.readUINT();
        len -= 4;
        this.format = in.readUINT();
        len -= 4;
        this.data = in.readSTRING(len);
    }

    /**
     * Rejects a type or format outside its PLAYBACK range, a null data string and data longer than
     * 210 characters.
     */
    public Ged125DataMediaType(final char protocol, final int type, final int format, final String data) {
        super(protocol);

        if (protocol != 'D') {
            throw new IllegalArgumentException("invalid data media protocol: " + protocol);
        }

        if (type < PLAYBACK_TYPE_FIRST || type > PLAYBACK_TYPE_LAST) {
            throw new IllegalArgumentException("invalid data media type: " + type);
        }

        if (format < PLAYBACK_FORMAT_FIRST || format > PLAYBACK_FORMAT_LAST) {
            throw new IllegalArgumentException("invalid data media format: " + format);
        }

        if (data == null) {
            throw new IllegalArgumentException("invalid null data");
        }

        if (data.length() > 210) {
            throw new IllegalArgumentException("invalid data; length = " + data.length() + " > 210");
        }

        this.type = type;
        this.format = format;
        this.data = data;
    }

    @Override
    protected void writeMTYPE(final Ged125OutputStream out) throws IOException {
        // The field order must match the stream constructor (type, format, then data), or a reader
        // would decode the fields out of place.
        super.writeMTYPE(out);
        out.writeUINT(this.type);
        out.writeUINT(this.format);
        out.writeSTRING(this.data);
    }

    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append(super.toString());
        buf.append(",type=");
        buf.append(Ged125MessageConstants.PLAYBACK_TYPE.toString(this.type));
        buf.append(",format=");
        buf.append(Ged125MessageConstants.PLAYBACK_FORMAT.toString(this.format));
        buf.append(",data=");
        buf.append(this.data);
        return buf.toString();
    }

    @Override
    public int hashCode() {
        // Uses the same fields that equals compares, so equal items hash alike.
        return super.hashCode() ^ this.type ^ this.format ^ this.data.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Ged125DataMediaType) || !super.equals(o)) {
            return false;
        }
        final Ged125DataMediaType mt = (Ged125DataMediaType)o;
        return this.type == mt.type
            && this.format == mt.format
            && this.data.equals(mt.data);
    }
}
