package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A ServiceStatus message from the CM informs the VRU about the status
 * of a particular service.<p>
 *
 * serviceId:integer              id of service
 * serviceAvailable:boolean       true if available
 *
 */
public class Ged125ServiceStatus extends Ged125ServiceControlMessage
{
  /**
   * The -1..65535 range is enforced only by the public constructors; values read from the stream
   * are stored unchecked.
   */
  public final int serviceId;
  public final boolean serviceAvailable;

  /**
   * Placeholder values; -999 lies outside the range the public constructors accept.
   */
  Ged125ServiceStatus()
  {
    serviceId = -999;
    serviceAvailable = false;
  }

  Ged125ServiceStatus(Ged125MessageHeader mhdr,
                      Ged125ServiceControlMessageHeader schdr,
                      Ged125InputStream in)

      throws IOException
  {
    // The caller has already parsed both headers, so the stream starts at the body. Read order
    // must match writeMSG: INT, then BOOL.
    super(mhdr, schdr);

    /**
     *  MSG             MESSAGE     0
     *    serviceId         INT         16
     *    serviceAvailable  BOOL        20
     *                                  (21 bytes total)
     */
    serviceId = in.readINT();
    serviceAvailable = in.readBOOL();
  }

  public Ged125ServiceStatus(int serviceId, boolean serviceAvailable)
  {
    // Subtype is always 17; dialogue id and send sequence number stay -1.
    super(new Ged125ServiceControlMessageHeader(SERVICE_STATUS));

    if (serviceId < SVCID_MIN ||
        serviceId > SVCID_MAX)
    {
      throw new IllegalArgumentException("invalid service identifier: " + serviceId);
    }

    this.serviceId = serviceId;
    this.serviceAvailable = serviceAvailable;
  }

  /**
   * This constructor is for building a message from a row in an ASCII file.
   *
   */
  public Ged125ServiceStatus(Hashtable paramTable)
  {
    super(new Ged125ServiceControlMessageHeader(SERVICE_STATUS));
    
    // Keys are lower-case. A missing or non-numeric "serviceid" makes parseInt throw
    // NumberFormatException. A missing "serviceavailable" gives false, because Boolean.valueOf is
    // true only for "true", ignoring case.
    int serviceId = Integer.parseInt((String)paramTable.get("serviceid"));
    boolean serviceAvailable = (Boolean.valueOf((String)paramTable.get("serviceavailable"))).booleanValue();

    if (serviceId < SVCID_MIN ||
        serviceId > SVCID_MAX)
    {
      throw new IllegalArgumentException("invalid service identifier: " + serviceId);
    }

    this.serviceId = serviceId;
    this.serviceAvailable = serviceAvailable;       

  }
  
  protected void writeMSG(Ged125OutputStream out)
      throws IOException
  {
    // Headers go first, then the body in the same order the stream constructor reads it.
    super.writeMSG(out);

    /**
     *  MSG             MESSAGE     0
     *    serviceId         INT         16
     *    serviceAvailable  BOOL        20
     *                                  (21 bytes total)
     */
    out.writeINT(serviceId);
    out.writeBOOL(serviceAvailable);
  }
  public String paramString()
  {
    return super.paramString() + ",serviceId=" + serviceId +
        ",serviceAvailable=" + serviceAvailable;
  }
}
