/*
 * Text-to-speech media type, accepted only with protocol 'T'. Its payload is the text, written as
 * one string after the superclass part.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * Text string to serve as Text-To-Speech source.
 * The text may be at most 210 characters long.
 *
 */
public class Ged125TTSMediaType extends Ged125MediaType
{
  public final String text;

  Ged125TTSMediaType()
  {
    text = null;
  }
  
  /**
   * The text length comes from the stream; only the protocol is checked on this path.
   */
  Ged125TTSMediaType(char protocol, short length, Ged125InputStream in)
      throws IOException
  {
    super(protocol);

    if (protocol != 'T')
    {
      throw new IllegalArgumentException("invalid TTS media protocol: " + protocol);
    }

    text = in.readSTRING(length);
  }

  public Ged125TTSMediaType(char protocol, String text)
  {
    super(protocol);

    if (protocol != 'T')
    {
      throw new IllegalArgumentException("invalid TTS media protocol: " + protocol);
    }

    if (text == null)
    {
      throw new IllegalArgumentException("invalid null TTS media text");
    }

    // Allows up to 210 characters, so a 211-character text throws.
    if (text.length() > 210)
    {
      throw new IllegalArgumentException("invalid TTS media text; length = " + text.length() + " > 210");
    }

    this.text = text;
  }

  protected void writeMTYPE(Ged125OutputStream out)
      
      throws IOException
  {
    super.writeMTYPE(out);

    out.writeSTRING(text);
  }

  /**
   * Convert Ged125TTSMediaType to string; used for debugging.
   *
   * @return string containing media type information
   */
  public String toString()
  {
    return super.toString() +
           ",text=" + text;
  }

  /**
   * Combines the superclass hash with the text hash, matching equals, which compares both parts.
   */
  public int hashCode()
  {
    return super.hashCode() ^
           text.hashCode();
  }

  public boolean equals(Object o)
  {
    if (o instanceof Ged125TTSMediaType &&
        super.equals(o))
    {
      Ged125TTSMediaType mt = (Ged125TTSMediaType)o;

      return text.equals(mt.text);
    }

    return false;
  }
}
