/*
 * Holds one 4-byte trunk status record: a trunk number and a status code, each read as an unsigned
 * short. The public constructor checks the number against TRKNUM_MAX and the status against the
 * TRUNK_OUT_OF_SERVICE..TRUNK_IDLE range; the stream constructor checks neither.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/*
 * TRKSTATUS ::= struct [nameStrings]
 * {
 *   number          USHORT   0
 *   status          USHORT   2
 *                            (4 bytes total)
 * }
 */
public class Ged125TrunkStatus implements Ged125MessageConstants
{
  public final int number;
  public final int status;

  private Ged125TrunkStatus()
  {
    number = -1;
    status      = -1;
  }

  Ged125TrunkStatus(Ged125InputStream in)
      throws IOException
  {
    number = in.readUSHORT();
    status = in.readUSHORT();
  }

  public Ged125TrunkStatus(int number, int status)
  {
    if (number < 0 || number > TRKNUM_MAX)
    {
      throw new IllegalArgumentException("invalid trunk number: " + number);
    }

    if (status < TRUNK_OUT_OF_SERVICE ||
        status > TRUNK_IDLE)
    {
      throw new IllegalArgumentException("invalid trunk status: " + status);
    }

    this.number = number;
    this.status       = status;
  }  

  public String toString()
  {
    return "number=" + number + ",status=" + statusString();
  }

  /**
   * Two records are equal only when both number and status match.
   */
  public boolean equals(Object o)
  {
    if (!(o instanceof Ged125TrunkStatus))
    {
      return false;
    }

    Ged125TrunkStatus trkStatus = (Ged125TrunkStatus)o;

    return trkStatus.number == number &&
           trkStatus.status == status;
  }

  /**
   * Uses only the number, which still agrees with equals, since equal records always share a
   * number.
   */
  public int hashCode()
  {
    return number;
  }  

  public final String statusString()
  {
    return statusToString(status);
  }

  public final static String statusToString(int status)
  {
    return TRKSTATUS.toString(status);
  }
}
