/*
 * Base for message fields whose payload is one string. The string is either read from the stream,
 * using the length already taken from the field header, or supplied by a caller. On output it is
 * written after whatever the superclass writes.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Represents a message field that contains
 * character string data.
 *
 */
public abstract class Ged125StringMessageField extends Ged125MessageField
{
  public final String value;

  Ged125StringMessageField()
  {
    value = null;
  }

  /**
   * length is the byte count the caller has already read from the field header; it limits how much
   * of the stream readSTRING consumes.
   */
  Ged125StringMessageField(short tag,
                           short length,
                           Ged125InputStream in)
      throws IOException
  {
    super(tag);

    /**
     * MFIELD        VARIES      0
     *  value         VARIES      SIZE + 3
     */
    value = in.readSTRING(length);
  }
  
  Ged125StringMessageField(short tag, String value)
  {
    super(tag);

    if (value == null)
    {
      throw new IllegalArgumentException("invalid null value");
    }

    this.value = value;
  }
  
  /**
   * Truncates instead of throwing: with length 4, "ABCDEF" is stored as "ABCD".
   */
  Ged125StringMessageField(short tag, String value, int length)
  {
    super(tag);

    if (value == null)
    {
      throw new IllegalArgumentException("invalid null value");
    }

    if (value.length() > length)
    {
      this.value = value.substring(0, length);
    }
    else
    {
      this.value = value;
    }
  }

  protected void writeMFIELD(Ged125OutputStream out)
      throws IOException
  {
    super.writeMFIELD(out);

    /**
     * MFIELD        VARIES      0
     *  value         VARIES      SIZE + 3
     */
    out.writeSTRING(value);
  }

  public String toString()
  {
    return value;
  }
}
