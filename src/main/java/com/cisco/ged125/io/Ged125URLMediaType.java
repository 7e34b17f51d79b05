/*
 * Media type naming a file in a library, for any protocol other than 'T', 'D' or the zero
 * character. On the wire its payload is one library character followed by the filename string.
 * Equality and hashing cover the library and filename together with the superclass part.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Volume/filepath for disk-resident audio as interpreted by the VRU.
 *
 */
public class Ged125URLMediaType extends Ged125MediaType
{
  public final char library;
  public final String filename;

  Ged125URLMediaType()
  {
    library = '\0';
    filename = null;
  }

  Ged125URLMediaType(char protocol, short length, Ged125InputStream in)

      throws IOException
  {
    super(protocol);

    if (protocol == 'T' ||
        protocol == 'D' ||
        protocol == '\0')
    {
      throw new IllegalArgumentException("invalid URL media protocol: " + protocol);
    }

    // The library byte counts toward the field length, so one is subtracted before reading the
    // name: a length of 12 leaves 11 bytes for the filename.
    library = (char)in.readUCHAR();
    length--;
    filename = in.readSTRING(length);
  }

  public Ged125URLMediaType(char protocol, char library, String filename)
  {
    super(protocol);

    if (protocol == 'T' ||
        protocol == 'D' ||
        protocol == '\0')
    {
      throw new IllegalArgumentException("invalid URL media protocol: " + protocol);
    }

    // Only 'S', 'A' and 'N' are accepted as library codes; the stream constructor does not check
    // this.
    if (library != 'S' &&
        library != 'A' &&
        library != 'N')
    {
      throw new IllegalArgumentException("invalid URL media library: " + library);
    }

    if (filename == null)
    {
      throw new IllegalArgumentException("invalid null URL media filename");
    }

    // The filename may be up to 210 characters; 211 throws.
    if (filename.length() > 210)
    {
      throw new IllegalArgumentException("invalid URL media filename; length = " + filename.length() + " > 210");
    }
    
    this.library  = library;
    this.filename = filename;
  }

  protected void writeMTYPE(Ged125OutputStream out)

      throws IOException
  {
    super.writeMTYPE(out);

    out.writeUCHAR((short)library);
    out.writeSTRING(filename);
  }  

  /**
   * Convert Ged125URLMediaType to string; used for debugging.
   *
   * @return string containing media type information
   */
  public String toString()
  {
    return super.toString() +
           ",library=" + library +
           ",filename=" + filename;
  }

  public int hashCode()
  {
    // XORs the library character into the hash together with the superclass and filename hashes,
    // matching the fields that equals compares.
    return super.hashCode() ^
           library ^
           filename.hashCode();
  }

  public boolean equals(Object o)
  {
    if (o instanceof Ged125URLMediaType &&
        super.equals(o))
    {
      Ged125URLMediaType mt = (Ged125URLMediaType)o;

      return library == mt.library &&
             filename.equals(mt.filename);
    }

    return false;
  }
}
