package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A GED-125 Open Confirmation communications message.
 */
public class Ged125OpenConf extends Ged125CommunicationsMessage {
  /**
   * All five service flags default to false; a message built this way encodes as five zero BOOLs.
   */
  Ged125OpenConf() {
    useEventFeed = false;
    usePolledFeed = false;
    useCallRouting = false;
    useTimeSynch = false;
    useServiceControl = false;
  }

  /**
   * Reads the five flags in the same order writeMSG writes them after the superclass part.
   * Changing either order alone breaks round-tripping.
   */
  Ged125OpenConf(Ged125MessageHeader mhdr, Ged125InputStream in)
    throws IOException
  {
    super(mhdr, in);
    useEventFeed = in.readBOOL();
    usePolledFeed = in.readBOOL();
    useCallRouting = in.readBOOL();
    useTimeSynch = in.readBOOL();
    useServiceControl = in.readBOOL();
  }

  /**
   * Creates a new Ged125OpenConf message.
   * @param msg the corresponding open request message.
   * @param useEventFeed <code>true</code> if configuration events are sent
   * via event feed.
   * @param usePolledFeed <code>true</code> if the polling service is
   * supported.
   * @param useCallRouting <code>true</code> if the call routing service
   * is supported.
   * @param useTimeSynch <code>true</code> if the time synchronisation
   * service is supported.
   * @param useServiceControl <code>true</code> if the service control
   * service is supported.
   */
  public Ged125OpenConf(Ged125OpenReq msg,
                        boolean useEventFeed,
                        boolean usePolledFeed,
                        boolean useCallRouting,
                        boolean useTimeSynch,
                        boolean useServiceControl)
  {
    super(new Ged125MessageHeader(OPEN_CONF), msg);
    this.useEventFeed = useEventFeed;
    this.usePolledFeed = usePolledFeed;
    this.useCallRouting = useCallRouting;
    this.useTimeSynch = useTimeSynch;
    this.useServiceControl = useServiceControl;
  }

  /**
   * A missing flag key reads as false, since Boolean.valueOf(null) is false. A missing "invokeid"
   * fails in Long.parseLong with NumberFormatException.
   */
  public Ged125OpenConf(Hashtable paramTable)
  {
    super(new Ged125MessageHeader(OPEN_CONF), 
          Long.parseLong((String)paramTable.get("invokeid")));
    useEventFeed = Boolean.valueOf((String)paramTable.get("useeventfeed")).booleanValue();
    usePolledFeed = Boolean.valueOf((String)paramTable.get("usepolledfeed")).booleanValue();
    useCallRouting = Boolean.valueOf((String)paramTable.get("usecallrouting")).booleanValue();
    useTimeSynch = Boolean.valueOf((String)paramTable.get("usetimesynch")).booleanValue();
    useServiceControl = Boolean.valueOf((String)paramTable.get("useservicecontrol")).booleanValue();

  }

  /**
   * Each flag goes out as a 4-byte BOOL, so this part of the body is always 20 bytes.
   */
  protected void writeMSG(Ged125OutputStream out)
    throws IOException
  {
    super.writeMSG(out);
    out.writeBOOL(useEventFeed);
    out.writeBOOL(usePolledFeed);
    out.writeBOOL(useCallRouting);
    out.writeBOOL(useTimeSynch);
    out.writeBOOL(useServiceControl);
  }

  /**
   * Final, so every constructor must assign each flag exactly once.
   */
  public final boolean useEventFeed;
  public final boolean usePolledFeed;
  public final boolean useCallRouting;
  public final boolean useTimeSynch;
  public final boolean useServiceControl;

  public String paramString() {
    return(super.paramString()
           +",useEventFeed="+useEventFeed
           +",usePolledFeed="+usePolledFeed
           +",useCallRouting="+useCallRouting
           +",useTimeSynch="+useTimeSynch
           +",useServiceControl="+useServiceControl
           );
  }
}
