/*
 * Models a collect-data request: prompts, timeouts, retry counts, digit length limits and optional
 * speech settings for gathering caller input, plus up to ten numbered call variables and any
 * number of expanded call variables. A message is built by reading a stream, from plain values, or
 * from a table of strings. On the stream, a fixed block of seven unsigned integers and two
 * booleans is followed by tagged fields that run to the end of input. Every build path fills the
 * same tag-keyed field map and a separate expanded-variable array, and writeMSG writes both after
 * the fixed block so the stream constructor can rebuild the message.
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

public class Ged125MicroappCollectData
extends Ged125MicroappRequest
{
    /**
     * Fixed-block values, written and read as unsigned integers in this order; the value
     * constructor rejects negatives, so each one stays within 0 to Integer.MAX_VALUE.
     */
    public final int dtmfTerminationKey;
    public final int noEntryTimeout;
    public final int interdigitTimeout;
    public final int numNoEntryTries;
    public final int numInvalidEntryTries;
    public final int minLength;
    public final int maxLength;
    /**
     * These two flags complete the fixed block and are written with writeBOOL right after
     * maxLength.
     */
    public final boolean bargeIn;
    public final boolean asrAllowed;
    /**
     * Values taken from the prompt and grammar fields; from the stream each stays null when its
     * field was absent.
     */
    public final Ged125MediaType initialPrompt;
    public final Ged125MediaType timeoutPrompt;
    public final Ged125MediaType invalidEntryPrompt;
    public final String asrGrammar;
    /**
     * Slot n-1 holds call variable n, so callVariable(3) reads index 2; a variable that was never
     * set leaves its slot null.
     */
    private final String[] callVariables = new String[10];
    /**
     * Expanded call variables are kept in arrival order outside the field map, so none is lost
     * even when several share a tag; the array is null rather than empty when there are none.
     */
    private final Ged125ExpCallVariable[] eccs;
    /**
     * Tagged fields to write, at most one per tag: putting a second field with the same tag
     * replaces the first.
     */
    private final Map mfields = new HashMap(22);

    /**
     * Package-private empty instance with every number zero and every reference null; the
     * call-variable array still has ten null slots and the field map starts empty.
     */
    Ged125MicroappCollectData()
    {
        this.dtmfTerminationKey = 0;
        this.noEntryTimeout = 0;
        this.interdigitTimeout = 0;
        this.numNoEntryTries = 0;
        this.numInvalidEntryTries = 0;
        this.minLength = 0;
        this.maxLength = 0;
        this.bargeIn = false;
        this.asrAllowed = false;
        this.initialPrompt = null;
        this.timeoutPrompt = null;
        this.invalidEntryPrompt = null;
        this.asrGrammar = null;
        this.eccs = null;
    }
    /**
     * Decodes the message body; the fixed fields must be read in exactly the order writeMSG writes
     * them, because any shift would misalign every later value.
     */
    Ged125MicroappCollectData(Ged125MessageHeader mhdr,
                              Ged125ServiceControlMessageHeader schdr,
                              Ged125InputStream in)
    throws IOException
    {
        super(mhdr, schdr, in);
        this.dtmfTerminationKey = in.readUINT();
        this.noEntryTimeout = in.readUINT();
        this.interdigitTimeout = in.readUINT();
        this.numNoEntryTries = in.readUINT();
        this.numInvalidEntryTries = in.readUINT();
        this.minLength = in.readUINT();
        this.maxLength = in.readUINT();
        this.bargeIn = in.readBOOL();
        this.asrAllowed = in.readBOOL();
        // Every byte left in the stream is read as tagged fields, so no count comes before them
        // and their order on the wire does not matter.
        List mfields = new ArrayList();
        while (in.available() > 0)
        {
            mfields.add(in.readMFIELD());
        }
        // Values are gathered in locals because the final fields can be assigned only once; a
        // repeated tag overwrites both the local and the map entry, so the last one wins.
        Ged125MediaType initialPrompt = null;
        Ged125MediaType timeoutPrompt = null;
        Ged125MediaType invalidEntryPrompt = null;
        String asrGrammar = null;
        List eccs = new ArrayList();
        Iterator i = mfields.iterator();
        while (i.hasNext())
        {
            Ged125MessageField mfield = (Ged125MessageField)i.next();
            switch (mfield.tag)
            {
            case INITIAL_PROMPT:
            {
                Ged125InitialPrompt mspec = (Ged125InitialPrompt)mfield;
                initialPrompt = mspec.value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            }
            case TIMEOUT_PROMPT:
            {
                Ged125TimeoutPrompt mspec = (Ged125TimeoutPrompt)mfield;
                timeoutPrompt = mspec.value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            }
            case INVALID_ENTRY_PROMPT:
            {
                Ged125InvalidEntryPrompt mspec = (Ged125InvalidEntryPrompt)mfield;
                invalidEntryPrompt = mspec.value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            }
            case ASR_GRAMMAR:
                Ged125ASRGrammar grammar = (Ged125ASRGrammar)mfield;
                asrGrammar = grammar.value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            // call variables 1 to 10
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
                // The field's own id picks the slot: id 1 lands at index 0 and id 10 at index 9.
                Ged125CallVariable cvfield = (Ged125CallVariable)mfield;
                this.callVariables[cvfield.id-1] = cvfield.value;
                this.mfields.put(mfield.tag, mfield);
                continue;
            // expanded call variable value and array
            case EXP_CALL_VAR_VALUE:
            case EXP_CALL_VAR_ARRAY:
                // Expanded variables skip the map, so every one is kept even when tags repeat.
                eccs.add(mfield);
                continue;
            // Any other tag, including one that is valid in other message types, aborts decoding
            // with InvalidObjectException.
            default:
                throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
            }
        }
        this.initialPrompt = initialPrompt;
        this.timeoutPrompt = timeoutPrompt;
        this.invalidEntryPrompt = invalidEntryPrompt;
        this.asrGrammar = asrGrammar;
        // An empty list becomes null, as in the value constructor, so writeMSG and paramString
        // only need to test for null.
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
    /**
     * Builds an outgoing message from values; the header gets the collect-data type, dialogue id
     * and send sequence number, and the invoke id goes to the superclass.
     */
    public Ged125MicroappCollectData(int dialogueId,
                                     int sendSeqNo,
                                     long invokeId,
                                     int dtmfTerminationKey,
                                     int noEntryTimeout,
                                     int interdigitTimeout,
                                     int numNoEntryTries,
                                     int numInvalidEntryTries,
                                     int minLength,
                                     int maxLength,
                                     boolean bargeIn,
                                     boolean asrAllowed,
                                     Ged125MediaType initialPrompt,
                                     Ged125MediaType timeoutPrompt,
                                     Ged125MediaType invalidEntryPrompt,
                                     String asrGrammar,
                                     String[] callVariables,
                                     Ged125ExpCallVariable[] eccs)
    {
        super(new Ged125ServiceControlMessageHeader(MICROAPP_COLLECT_DATA, dialogueId, sendSeqNo), invokeId);
        // Each key, timeout, count and length is checked only for being negative, which would not
        // fit the unsigned wire field; a negative value throws IllegalArgumentException before any
        // field is set.
        if (dtmfTerminationKey < 0 || dtmfTerminationKey > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid DTMF termination key: " + dtmfTerminationKey);
        }
        if (noEntryTimeout < 0 || noEntryTimeout > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid no entry timeout: " + noEntryTimeout);
        }
        if (interdigitTimeout < 0 || interdigitTimeout > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid interdigit timeout: " + interdigitTimeout);
        }
        if (numNoEntryTries < 0 || numNoEntryTries > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid number of no entry tries: " + numNoEntryTries);
        }
        if (numInvalidEntryTries < 0 || numInvalidEntryTries > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid number of invalid entry tries: " + numInvalidEntryTries);
        }
        if (minLength < 0 || minLength > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid minimum length: " + minLength);
        }
        if (maxLength < 0 || maxLength > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException("invalid maximum length: " + maxLength);
        }
        this.dtmfTerminationKey = dtmfTerminationKey;
        this.noEntryTimeout = noEntryTimeout;
        this.interdigitTimeout = interdigitTimeout;
        this.numNoEntryTries = numNoEntryTries;
        this.numInvalidEntryTries = numInvalidEntryTries;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.bargeIn = bargeIn;
        this.asrAllowed = asrAllowed;
        this.initialPrompt = initialPrompt;
        // The three prompt fields are always added, even when the prompt is null, while the
        // grammar field below is added only when non-null.
        Ged125MessageField mfield = new Ged125InitialPrompt(initialPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.timeoutPrompt = timeoutPrompt;
        mfield = new Ged125TimeoutPrompt(timeoutPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.invalidEntryPrompt = invalidEntryPrompt;
        mfield = new Ged125InvalidEntryPrompt(invalidEntryPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.asrGrammar = asrGrammar;
        if (asrGrammar != null)
        {
            mfield = new Ged125ASRGrammar(asrGrammar);
            this.mfields.put(mfield.tag, mfield);
        }
        // Copies at most ten entries: with a twelve-element array, indices 0 to 9 become variables
        // 1 to 10 and the last two are ignored; a null entry leaves its slot null and adds no
        // field, and a non-null entry at index 2 becomes field id 3.
        if (callVariables != null)
        {
            for (int i = 0; i < callVariables.length && i < 10; i++)
            {
                this.callVariables[i] = callVariables[i];
                if (callVariables[i] != null)
                {
                    mfield = new Ged125CallVariable(i+1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }
        if (eccs == null || eccs.length == 0)
        {
            this.eccs = null;
        }
        else
        {
            // Null entries are skipped, and any other non-null entry must be the value or array
            // kind or IllegalArgumentException is thrown; an array holding only nulls ends as
            // null, the same as an empty one.
            List list = new ArrayList(eccs.length);
            for (int i = 0; i < eccs.length; i++)
            {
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
    /**
     * Builds from a table of strings keyed by lower-case names; a missing numeric key passes null
     * to Integer.parseInt or Long.parseLong, which throws NumberFormatException, while a missing
     * boolean key gives false through Boolean.valueOf.
     */
    public Ged125MicroappCollectData(Hashtable paramTable)
    {
        this(Integer.parseInt((String) (paramTable.get("dialogueid"))), Integer.parseInt((String) (paramTable.get("sendseqno"))), Long.parseLong((String) (paramTable.get("invokeid"))), Ged125MessageConstants.DTMF_KEY.toDtmfBits((String) (paramTable.get("dtmfterminationkey"))), Integer.parseInt((String) (paramTable.get("noentrytimeout"))), Integer.parseInt((String) (paramTable.get("interdigittimeout"))), Integer.parseInt((String) (paramTable.get("numnoentrytries"))), Integer.parseInt((String) (paramTable.get("numinvalidentrytries"))), Integer.parseInt((String) (paramTable.get("minlength"))), Integer.parseInt((String) (paramTable.get("maxlength"))), Boolean.valueOf((String) (paramTable.get("bargein"))).booleanValue(), Boolean.valueOf((String) (paramTable.get("asrallowed"))).booleanValue(), genMediaType((String) (paramTable.get("initialprompt"))), genMediaType((String) (paramTable.get("timeoutprompt"))), genMediaType((String) (paramTable.get("invalidentryprompt"))), (String) (paramTable.get("asrgrammar")), genCallVariables(paramTable), genExpCallVars(paramTable));
    }
    @Override
    protected void writeMSG(Ged125OutputStream out)
    throws IOException
    {
        // Superclass fields go first, then the fixed block in the order the stream constructor
        // reads it.
        super.writeMSG(out);
        out.writeUINT(this.dtmfTerminationKey);
        out.writeUINT(this.noEntryTimeout);
        out.writeUINT(this.interdigitTimeout);
        out.writeUINT(this.numNoEntryTries);
        out.writeUINT(this.numInvalidEntryTries);
        out.writeUINT(this.minLength);
        out.writeUINT(this.maxLength);
        out.writeBOOL(this.bargeIn);
        out.writeBOOL(this.asrAllowed);
        // Fields come out in HashMap iteration order, which need not match the order they were
        // added; the stream constructor accepts them in any order.
        Iterator i = this.mfields.values().iterator();
        while (i.hasNext())
        {
            out.writeMFIELD((Ged125MessageField)i.next());
        }
        // Expanded variables are written last, in their stored order.
        if (this.eccs != null)
        {
            for (int j = 0; j < this.eccs.length; j++)
            {
                out.writeMFIELD(this.eccs[j]);
            }
        }
    }
    /**
     * Exposes the invoke id held by the superclass.
     */
    public long getInvokeId()
    {
        return this.invokeId;
    }
    /**
     * Numbering is 1-based: callVariable(1) returns index 0 and callVariable(10) returns index 9;
     * 0 or 11 throws ArrayIndexOutOfBoundsException, and an unset variable returns null.
     */
    public String callVariable(int i)
    {
        if (i < 1 || i > 10)
        {
            throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
        }
        return this.callVariables[i-1];
    }
    /**
     * Iterates the stored expanded variables, whose array is null when there are none.
     */
    public Iterator eccs()
    {
        return new ArrayIterator(this.eccs);
    }
    @Override
    public String paramString()
    {
        // Extends the superclass text; the key is shown through the DTMF formatter, and the
        // prompts always appear, even as null.
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",dtmfTerminationKey=").append(Ged125MessageConstants.DTMF_KEY.toString(this.dtmfTerminationKey));
        buf.append(",noEntryTimeout=").append(this.noEntryTimeout);
        buf.append(",interdigitTimeout=").append(this.interdigitTimeout);
        buf.append(",numNoEntryTries=").append(this.numNoEntryTries);
        buf.append(",numInvalidEntryTries=").append(this.numInvalidEntryTries);
        buf.append(",minLength=").append(this.minLength);
        buf.append(",maxLength=").append(this.maxLength);
        buf.append(",bargeIn=").append(this.bargeIn);
        buf.append(",asrAllowed=").append(this.asrAllowed);
        buf.append(",initialPrompt=").append(this.initialPrompt);
        buf.append(",timeoutPrompt=").append(this.timeoutPrompt);
        buf.append(",invalidEntryPrompt=").append(this.invalidEntryPrompt);
        // The grammar, call variables and expanded variables appear only when present, and each
        // call variable is labelled by its 1-based number.
        if (this.asrGrammar != null)
        {
            buf.append(",asrGrammar=").append(this.asrGrammar);
        }
        if (this.callVariables != null)
        {
            for (int i = 0; i < this.callVariables.length; i++)
            {
                String s = this.callVariables[i];
                if (s != null)
                {
                    buf.append(",callVariable").append(i+1).append("=").append(s);
                }
            }
        }
        if (this.eccs != null)
        {
            for (int i = 0; i < this.eccs.length; i++)
            {
                buf.append(",ecc=[").append(this.eccs[i]).append("]");
            }
        }
        return buf.toString();
    }
}
