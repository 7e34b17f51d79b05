package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A 255 character maximum text string.
 *
 */
public class Ged125Text extends Ged125StringMessageField
{
  Ged125Text()
  {
  }

  Ged125Text(short tag,
             short length,
             Ged125InputStream in)

      throws IOException
  {
    super(tag, length, in);
  }

  public Ged125Text(String value)
  {
    // Tag 1. A null value throws in super before the 255-character check runs.
    super(TEXT, value);

    if (value.length() > 255)
    {
      throw new IllegalArgumentException("invalid text: " + value);
    }
  }
}
