package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * This message is sent by the VRU to synchronize its internal clock with
 * that of the CTI Manager.
 *
 */
public class Ged125TimeSynchReq extends Ged125TimeSynchMessage
{
  /**
   * No range check, so a negative lag is accepted.
   */
  public final int vruTimeLag;

  Ged125TimeSynchReq()
  {
    vruTimeLag = 0;
  }

  Ged125TimeSynchReq(Ged125MessageHeader mhdr, Ged125InputStream in)
      throws IOException
  {
    // super consumes invokeId at offset 16, which leaves the stream at vruTimeLag, offset 20.
    // Order must match writeMSG.
    super(mhdr, in);

    /**
     *  MSG             MESSAGE     0
     *    invokeId        INT       16
     *    vruTimeLag      INT       20
     *                              (24 bytes total)
     */
    vruTimeLag = in.readINT();
  }

  public Ged125TimeSynchReq(long invokeId, int vruTimeLag)
  {
    // Message type 45 is fixed for this class.
    super(new Ged125MessageHeader(TIME_SYNCH_REQ), invokeId);

    this.vruTimeLag = vruTimeLag;
  }

    /**
   * This constructor is for building a message from a row in an ASCII file.
   *
   */
  public Ged125TimeSynchReq(Hashtable paramTable)
  {
    // invokeid is parsed as a long, vrutimelag as an int. A missing key throws
    // NumberFormatException.
    this(Long.parseLong((String)paramTable.get("invokeid")),
        Integer.parseInt((String)paramTable.get("vrutimelag")));
  }

  protected void writeMSG(Ged125OutputStream out)
      throws IOException
  {
    super.writeMSG(out);

    /**
     *  MSG             MESSAGE     0
     *    invokeId        INT       16
     *    vruTimeLag      INT       20
     *                              (24 bytes total)
     */
    out.writeINT(vruTimeLag);
  }

  public String paramString()
  {
    return super.paramString() + ",vruTimeLag=" + vruTimeLag;
  }

}
