/*
 * Represents a trunk group status message: a trunk group id, an in-service flag and a list of
 * trunk numbers. On the wire the trunk count comes before the flag and the numbers come after it.
 * Reading therefore takes the count, then the flag, then that many numbers, and writeMSG emits the
 * same order. Public constructors create a header holding only a subtype. They check the group id
 * against TRKGRPID_MAX and every trunk number against TRKNUM_MAX. The array form rejects a null or
 * empty list.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This message is sent from the CM to the VRU to inform it
 * of the status of the trunks of a trunk group.
 *
 */
public class Ged125TrkgrpStatus extends Ged125ServiceControlMessage
{
  public final int trunkGroupId;
  public final boolean inService;

  /**
   * Null only when the no-argument constructor is used; the stream path may produce an empty array
   * when the count is 0.
   */
  private final Integer[] trunkNumbers;

  Ged125TrkgrpStatus()
  {
    trunkGroupId = -1;
    inService    = false;
    trunkNumbers = null;
  }

  Ged125TrkgrpStatus(Ged125MessageHeader mhdr,
                     Ged125ServiceControlMessageHeader schdr,
                     Ged125InputStream in)

      throws IOException
  {
    super(mhdr, schdr);

    /**
     *  MSG             MESSAGE     0
     *    trunkGroupId    UINT      16
     *    trunkCount      UINT      20
     *    inService       BOOL      24
     *    trunkNumber     UINT[]    25
     *                              (25 bytes total + VARIES)
     */
    trunkGroupId    = in.readUINT();

    int count = in.readUINT();

    inService = in.readBOOL();

    // Checks the count against the bytes still available, four per UINT, before allocating the
    // array. With 12 bytes left, any count above 3 is rejected, so a corrupt count cannot cause a
    // huge allocation.
    if (count < 0 ||
        count > in.available() / 4)
    {
      throw new InvalidObjectException("invalid trunk count: " + count);
    }

    trunkNumbers = new Integer[count];

    for (int i = 0; i < count; i++)
    {
      trunkNumbers[i] = in.readUINT();
    }
  }

  /**
   * Single-trunk form: the stored list has exactly one element.
   */
  public Ged125TrkgrpStatus(int trunkGroupId, boolean inService, int trunkNumber)
  {
    super(new Ged125ServiceControlMessageHeader(TRKGRP_STATUS));

    if (trunkGroupId < 0 || trunkGroupId > TRKGRPID_MAX)
    {
      throw new IllegalArgumentException("invalid trunk group identifier: " + trunkGroupId);
    }

    if (trunkNumber < 0 || trunkNumber > TRKNUM_MAX)
    {
      throw new IllegalArgumentException("invalid trunk number: " + trunkNumber);
    }

    this.trunkGroupId = trunkGroupId;
    this.inService   = inService;

    trunkNumbers = new Integer[1];

    trunkNumbers[0] = trunkNumber;
  }

  /**
   * Copies into a new array, so later changes to the caller's array do not affect this message;
   * each element is range-checked as it is copied.
   */
  public Ged125TrkgrpStatus(int trunkGroupId, boolean inService, Integer[] trunkNumbers)
  {
    super(new Ged125ServiceControlMessageHeader(TRKGRP_STATUS));

    if (trunkGroupId < 0 || trunkGroupId > TRKGRPID_MAX)
    {
      throw new IllegalArgumentException("invalid trunk group identifier: " + trunkGroupId);
    }

    if (trunkNumbers == null)
    {
      throw new IllegalArgumentException("invalid null trunk numbers list");
    }
    else if (trunkNumbers.length == 0)
    {
      throw new IllegalArgumentException("invalid empty trunk numbers list");
    }

    this.trunkGroupId = trunkGroupId;
    this.inService    = inService;

    this.trunkNumbers = new Integer[trunkNumbers.length];

    for (int i = 0; i < trunkNumbers.length; i++)
    {
      Integer trunkNumber = trunkNumbers[i];

      if (trunkNumber.intValue() < 0 ||
          trunkNumber.intValue() > TRKNUM_MAX)
      {
        throw new IllegalArgumentException("invalid trunk number: " + trunkNumber);
      }

      this.trunkNumbers[i] = trunkNumber;
    }
  }

  /**
   * This constructor is for building a message from a row in an ASCII file.
   *
   */
  public Ged125TrkgrpStatus(Hashtable paramTable)
  {
    // inservice becomes true only for the string "true" in any case, following Boolean.valueOf;
    // any other text, or a missing entry, gives false.
    this(Integer.parseInt((String)paramTable.get("trunkgroupid")),
         (Boolean.valueOf((String)paramTable.get("inservice"))).booleanValue(),
         genNumberList((String)paramTable.get("trunknumbers")));
  }

  protected void writeMSG(Ged125OutputStream out)
      throws IOException
  {
    super.writeMSG(out);

    // A null list is written as count 0 with no trunk numbers after it.
    int count = trunkNumbers != null ? trunkNumbers.length : 0; 
    
    /**
     *  MSG             MESSAGE     0
     *    trunkGroupId    UINT      16
     *    trunkCount      UINT      20
     *    inService       BOOL      24
     *    trunkNumber     UINT[]    25
     *                              (25 bytes total + VARIES)
     */
    out.writeUINT(trunkGroupId);
    out.writeUINT(count);
    out.writeBOOL(inService);

    for (int i = 0; i < count; i++)
    {
      out.writeUINT(trunkNumbers[i]);
    }
  }

  /**
   * Gets the trunk numbers list of this trunk group.
   *
   * @return iterator over the trunk numbers
   */
  public Iterator trunkNumbers()
  {
    return new ArrayIterator(trunkNumbers);
  }

  /**
   * Trunk numbers are gathered first and then appended after the scalar fields, giving for example
   * ",trunkGroupId=7,trunkCount=2,inService=true,trunkNumber=1,trunkNumber=4" after the superclass
   * text.
   */
  public String paramString()
  {
    StringBuffer buf = new StringBuffer();

    int count=0;

    if (trunkNumbers != null)
    {
      count = trunkNumbers.length;

      for (int i = 0; i < count; i++)
      {
        buf.append(",trunkNumber=").append(trunkNumbers[i]);
      }
    }

    return super.paramString() +
           ",trunkGroupId=" + trunkGroupId +
           ",trunkCount=" + count +
           ",inService=" + inService +
           buf.toString();
  }
}
