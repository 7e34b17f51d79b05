package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A Boolean indicating whether or not a TransferConnect Request is expected
 * to follow a ReleaseConnect Request.  If it does not, the VRU may opt to
 * treat the session as complete.
 * </p>
 * The field is only written for protocol version 4 and later.
 *
 */
public class Ged125TransferHint extends Ged125BoolMessageField
{
  Ged125TransferHint()
  {
  }

  Ged125TransferHint(short tag,
                     short length,
                     Ged125InputStream in)
      throws IOException
  {
    super(tag, length, in);
  }
  
  /**
   * Tag 46. The value is a boxed Boolean.
   */
  public Ged125TransferHint(Boolean value)
  {
    super(TRANSFER_HINT, value);
  }

  protected void writeMFIELD(Ged125OutputStream out)
      throws IOException
  {
    // Below version 4 nothing is written, not even the tag, so the receiver sees no field.
    if (out.getVersion() >= 4)
    {
      super.writeMFIELD(out);
    }
  }
}
