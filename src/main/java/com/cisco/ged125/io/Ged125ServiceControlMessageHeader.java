/*
 * Holds the three values of the 14-byte service control header that precedes each service control
 * message body: a subtype, a dialogue id and a send sequence number. Every public constructor
 * rejects a subtype outside FIRST_SUBTYPE..LAST_SUBTYPE. The dialogue id and sequence number may
 * be -1, meaning not set, and toString leaves such values out. The two constructors that take a
 * message copy the dialogue id from that message's own header, so a new header can stay in the
 * same dialogue as an earlier message.
 */
package com.cisco.ged125.io;

/*
 * SCHDR ::= struct [nameStrings]
 * {
 *   subtype         UCHAR       0
 *   reserved[5]     UCHAR[5]    1
 *   dialogueId      INT         6
 *   sendSeqNo       INT         10
 *                               (14 bytes total)
 * }
 */
public class Ged125ServiceControlMessageHeader implements Ged125MessageConstants
{
  /**
   * All three fields are final and set once by a constructor, so a header never changes after
   * creation.
   */
  public final int subtype;
  public final int dialogueId;
  public final int sendSeqNo;

  /**
   * Sets every field to -1 and skips the subtype check; being private, it cannot be called from
   * other classes.
   */
  private Ged125ServiceControlMessageHeader()
  {
    subtype   = -1;
    dialogueId  = -1;
    sendSeqNo = -1;
  }

  public Ged125ServiceControlMessageHeader(int subtype, int dialogueId, int sendSeqNo)
  {
    // Accepts -1 or any non-negative value: -5 throws, while 0 and -1 both pass.
    if ((dialogueId < 0 ||
         dialogueId > Integer.MAX_VALUE) &&
         dialogueId != -1)
    {
      throw new IllegalArgumentException("invalid message dialogue id: " + dialogueId);
    }

    if ((sendSeqNo < 0 ||
         sendSeqNo > Integer.MAX_VALUE) &&
         sendSeqNo != -1)
    {
      throw new IllegalArgumentException("invalid message send sequence number: " + sendSeqNo);
    }

    if (subtype < FIRST_SUBTYPE ||
        subtype > LAST_SUBTYPE)
    {
      throw new IllegalArgumentException("invalid message subype: " + subtype);
    }

    this.subtype   = subtype;
    this.dialogueId  = dialogueId;
    this.sendSeqNo = sendSeqNo;
  }

  /**
   * Leaves dialogue id and sequence number at -1, as the trunk group status messages in this
   * package do.
   */
  public Ged125ServiceControlMessageHeader(int subtype)
  {
    if (subtype < FIRST_SUBTYPE ||
        subtype > LAST_SUBTYPE)
    {
      throw new IllegalArgumentException("invalid message subype: " + subtype);
    }

    this.subtype = subtype;
    this.dialogueId = -1;
    this.sendSeqNo    = -1;
  }

  /**
   * Copies both dialogueId and sendSeqNo from msg's header, so only the subtype differs from it.
   */
  public Ged125ServiceControlMessageHeader(int subtype, Ged125ServiceControlMessage msg)
  {
    if (msg == null)
    {
      throw new IllegalArgumentException("invalid null service control message");
    }

    if (subtype < FIRST_SUBTYPE ||
        subtype > LAST_SUBTYPE)
    {
      throw new IllegalArgumentException("invalid message subype: " + subtype);
    }

    this.subtype = subtype;
    this.dialogueId = msg.schdr.dialogueId;
    this.sendSeqNo = msg.schdr.sendSeqNo;
  }

  /**
   * Keeps the dialogue of msg but takes a new sequence number, which must be -1 or non-negative.
   */
  public Ged125ServiceControlMessageHeader(int subtype, Ged125ServiceControlMessage msg, int sendSeqNo)
  {
    if (msg == null)
    {
      throw new IllegalArgumentException("invalid null service control message");
    }

    if ((sendSeqNo < 0 ||
         sendSeqNo > Integer.MAX_VALUE) &&
         sendSeqNo != -1)
    {
      throw new IllegalArgumentException("invalid message send sequence number: " + sendSeqNo);
    }

    if (subtype < FIRST_SUBTYPE ||
        subtype > LAST_SUBTYPE)
    {
      throw new IllegalArgumentException("invalid message subype: " + subtype);
    }

    this.subtype = subtype;
    this.dialogueId = msg.schdr.dialogueId;
    this.sendSeqNo = sendSeqNo;
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append("SCHDR[subtype=").append(subtypeString());
    
    // A header built from a subtype alone prints as just SCHDR[subtype=...].
    if (dialogueId != -1)
    {
      buf.append(", dialogueId=").append(dialogueId);
    }

    if (sendSeqNo != -1)
    {
      buf.append(", sendSeqNo=").append(sendSeqNo);
    }

    buf.append("]");

    return buf.toString();
  }

  public final String subtypeString()
  {
    return SCMSG.toString(subtype);
  }
}
