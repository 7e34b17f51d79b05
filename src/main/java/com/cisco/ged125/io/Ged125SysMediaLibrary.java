/*
 * String field tagged SYS_MEDIA_LIBRARY; its public constructor limits the value to 255
 * characters.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A 255 character max string representing the "sys" media library
 * root path name.
 *
 */
public class Ged125SysMediaLibrary extends Ged125StringMessageField
{
  Ged125SysMediaLibrary()
  {
  }

  Ged125SysMediaLibrary(short tag,
                        short length,
                        Ged125InputStream in)
      
      throws IOException
  {
    super(tag, length, in);
  }
  
  public Ged125SysMediaLibrary(String value)
  {
    super(SYS_MEDIA_LIBRARY, value);

    // The superclass constructor has already rejected null before this length check runs.
    if (value.length() > 255)
    {
      throw new IllegalArgumentException("invalid customer identifier: " + value);
    }
  }
}
