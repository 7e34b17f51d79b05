/*
 * Builds, reads and writes a TemporaryConnect service control message made of tagged fields: a
 * label, a correlation id, up to ten call variables and optional expanded call variables. Reading
 * collects every field left in the stream, then sorts each one by tag into the public strings, the
 * callVariables array or the eccs array. Every field except expanded call variables is also kept
 * in the mfields map by tag. writeMSG writes that map followed by eccs, but only when the output
 * stream's protocol version is 5 or later.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * TemporaryConnect ::= struct [nameStrings]
 * {
 *   MSG                       MESSAGE
 *     Label                   VARIES [nameStrings]
 *     CorrelationId           VARIES [nameStrings]
 *     [CallVariable[1..10]]   VARIES {OPTIONAL}
 *     [ExpCallVarValue]       VARIES {OPTIONAL}
 *     [ExpCallVarArray]       VARIES {OPTIONAL}
 * }
 *
 */
public class Ged125TemporaryConnect extends Ged125ServiceControlMessage
{
  public final String label;
  public final String correlationId;

  /**
   * Slot i holds call variable i+1; a null slot means that variable is absent.
   */
  private final String[] callVariables = new String[10];
  /**
   * Null when there are no expanded call variables, never an empty array.
   */
  private final Ged125ExpCallVariable[] eccs;
  /**
   * Keyed by tag, so a later field with the same tag replaces an earlier one; as a HashMap it
   * gives no fixed order when written.
   */
  private final Map mfields = new HashMap(15);

  Ged125TemporaryConnect()
  {
    label         = null;
    correlationId = null;
    eccs          = null;
  }

  Ged125TemporaryConnect(Ged125MessageHeader mhdr,
                         Ged125ServiceControlMessageHeader schdr,
                         Ged125InputStream in)
      throws IOException
  {
    super(mhdr, schdr);

    List mfields = new ArrayList();

    // Takes fields in whatever order they arrive; Label and CorrelationId are not required to come
    // first.
    while (in.available() > 0)
    {
      /**
       *    Label             VARIES [nameStrings]
       *    CorrelationId     VARIES [nameStrings]
       *    [CallVariable]    VARIES {OPTIONAL}
       *    [ECC]             VARIES {OPTIONAL}
       */
      mfields.add(in.readMFIELD());
    }

    String label = null;
    String correlationId = null;

    List eccs = new ArrayList();

    for (Iterator i = mfields.iterator(); i.hasNext(); )
    {
      Ged125MessageField mfield = (Ged125MessageField)i.next();

      switch (mfield.tag)
      {
        case LABEL:
        {
          label = ((Ged125Label)mfield).value;
          this.mfields.put(mfield.tag, mfield);
          break;
        }
        case CORRELATION_ID:
        {
          correlationId = ((Ged125CorrelationId)mfield).value;
          this.mfields.put(mfield.tag, mfield);
          break;
        }
        case CALL_VARIABLE_1:
        case CALL_VARIABLE_2:
        case CALL_VARIABLE_3:
        case CALL_VARIABLE_4:
        case CALL_VARIABLE_5:
        case CALL_VARIABLE_6:
        case CALL_VARIABLE_7:
        case CALL_VARIABLE_8:
        case CALL_VARIABLE_9:
        case CALL_VARIABLE_10:
        {
          Ged125CallVariable cvfield = (Ged125CallVariable)mfield;

          // Call variable ids run from 1 to 10, so id 3 lands in callVariables[2].
          callVariables[cvfield.id - 1] = cvfield.value;
          this.mfields.put(mfield.tag, mfield);
          break;
        }
        // Kept in a list in arrival order rather than the tag map, so several fields with the same
        // tag are all kept.
        case EXP_CALL_VAR_VALUE:
        case EXP_CALL_VAR_ARRAY:
        {
          eccs.add(mfield);
          break;
        }
        default:
        {
          // Any other tag makes the whole message fail instead of being skipped.
          throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
        }
      }
    }

    this.label         = label;
    this.correlationId = correlationId;

    if (eccs.isEmpty())
    {
      this.eccs = null;
    }
    else
    {
      this.eccs = new Ged125ExpCallVariable[eccs.size()];

      eccs.toArray(this.eccs);
    }
  }

  public Ged125TemporaryConnect(int dialogueId,
                                int sendSeqNo,
                                String label,
                                String correlationId,
                                String[] callVariables,
                                Ged125ExpCallVariable[] eccs)
  {
    super(new Ged125ServiceControlMessageHeader(TEMPORARY_CONNECT, dialogueId, sendSeqNo));

    this.label         = label;

    // Label and CorrelationId fields are always put in the map, whatever the later arguments are.
    Ged125MessageField mfield = new Ged125Label(label);

    mfields.put(mfield.tag, mfield);

    this.correlationId = correlationId;

    mfield = new Ged125CorrelationId(correlationId);

    mfields.put(mfield.tag, mfield);

    if (callVariables != null)
    {
      // Copies at most ten entries and ignores the rest; a null entry creates no field, so only
      // callVariables[2] = "x" yields a field with id 3.
      for (int i = 0; i < callVariables.length && i < 10; i++)
      {
        this.callVariables[i] = callVariables[i];

        if (callVariables[i] != null)
        {
          mfield = new Ged125CallVariable(i + 1, callVariables[i]);

          mfields.put(mfield.tag, mfield);
        }
      }
    }

    if (eccs == null ||
        eccs.length == 0)
    {
      this.eccs = null;
    }
    else
    {
      List list = new ArrayList(eccs.length);

      for (int i = 0; i < eccs.length; i++)
      {
        // Null elements are dropped and any other subtype throws; if nothing is left, eccs stays
        // null.
        if (eccs[i] != null)
        {
          if (eccs[i] instanceof Ged125ExpCallVarValue ||
              eccs[i] instanceof Ged125ExpCallVarArray)
          {
            list.add(eccs[i]);
          }
          else
          {
            throw new IllegalArgumentException("invalid expanded call variable: " + eccs[i].id);
          }
        }
      }

      if (list.isEmpty())
      {
        this.eccs = null;
      }
      else
      {
        this.eccs = new Ged125ExpCallVariable[list.size()];
        list.toArray(this.eccs);
      }
    }
  }

  public Ged125TemporaryConnect(Hashtable paramTable)
  {
    this(Integer.parseInt((String)paramTable.get("dialogueid")),
         Integer.parseInt((String)paramTable.get("sendseqno")),
         (String)paramTable.get("label"),
         (String)paramTable.get("correlationid"),
         genCallVariables(paramTable),
         genExpCallVars(paramTable));
  }

  protected void writeMSG(Ged125OutputStream out)
      throws IOException
  {
    // Only written for protocol version 5 and later
    if (out.getVersion() >= 5)
    {
      // Below version 5 nothing is written at all, including the superclass part.
      super.writeMSG(out);

      for (Iterator i = mfields.values().iterator(); i.hasNext(); )
      {
        out.writeMFIELD((Ged125MessageField)i.next());
      }

      if (eccs != null)
      {
        for (int i = 0; i < eccs.length; i ++)
        {
          out.writeMFIELD(eccs[i]);
        }
      }
    }
  }
  
  /**
   * Takes a 1-based index that matches the call variable id: 1 returns callVariables[0], while 0
   * or 11 throws.
   */
  public String callVariable(int i)
  {
    if (i < 1 ||
        i > 10)
    {
      throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
    }

    return callVariables[i - 1];
  }

  public Iterator eccs()
  {
    return new ArrayIterator(eccs);
  }

  public String paramString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(super.paramString());

    if (label != null)
    {
      buf.append(",label=").append(label);
    }

    if (correlationId != null)
    {
      buf.append(",correlationId=").append(correlationId);
    }

    if (callVariables != null)
    {
      for (int i = 0; i < callVariables.length; i++)
      {
        String s = callVariables[i];

        if (s != null)
        {
          buf.append(",callVariable").append(i + 1).append("=").append(s);
        }
      }
    }

    if (eccs != null)
    {
      for (int i = 0; i < eccs.length; i++)
      {
        buf.append(",ecc=[").append(eccs[i]).append("]");
      }
    }

    return buf.toString();
  }
}
