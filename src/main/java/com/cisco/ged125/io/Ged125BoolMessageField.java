package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A boolean message field. The Boolean wrapper class is used to represent the
 * field value.
 * 
 */
public abstract class Ged125BoolMessageField extends Ged125MessageField {

    /**
     * The Boolean.TRUE or Boolean.FALSE value of this message field.
     */
    public final Boolean value;
    
    /**
     * Leaves value null, so toString on an instance built this way throws NullPointerException.
     */
    Ged125BoolMessageField() {
        value = null;
    }

    Ged125BoolMessageField(short type, short length, Ged125InputStream in)
	throws IOException
    {
	super(type);
	// The tag is set from the caller, but the value comes from the stream, read after the field
	// header.
	value = in.readBOOL();
    }

    /**
     * Constructs a boolean message field.
     * 
     * @param type
     *            the message field type ID
     * @throws IllegalArgumentException
     */
    Ged125BoolMessageField(short type, Boolean value) {
	super(type);
        // Rejecting null here means writeMFIELD and toString always have a value to use for fields
        // built by this constructor.
        if(value == null)
            throw new IllegalArgumentException("invalid null value");
	this.value = value;
    }

    /**
     * Outputs this message field to the specified output stream.
     * 
     * @param out
     *            the output stream
     * @throws IOException
     */
    protected void writeMFIELD(Ged125OutputStream out) throws IOException
    {
	// The header must be written before the value, matching the order the reading constructor
	// expects.
	super.writeMFIELD(out);
	out.writeBOOL(value);
    }

    /**
     * Returns this message field value.
     */
    public String toString() {
	return value.toString();
    }
}
