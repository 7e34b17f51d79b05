/*
 * Represents a microapp menu request, built by parsing an incoming message from a
 * Ged125InputStream, from explicit arguments, or from a Hashtable of lower-case string parameters
 * that is converted and handed to the argument constructor. Both parsing and building fill the
 * public final settings and two private stores: a ten-slot call variable array for lookups, and a
 * tag-keyed map of message fields that writeMSG emits after the fixed fields. Expanded call
 * variables are kept apart in their own array and written last. writeMSG writes the fixed fields
 * in the same order the stream constructor reads them.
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

public class Ged125MicroappMenu extends Ged125MicroappRequest
{
    public final int noEntryTimeout;
    public final int numNoEntryTries;
    public final int numInvalidEntryTries;
    public final int dtmfMenuKeys;
    public final boolean bargeIn;
    public final boolean asrAllowed;
    public final Ged125MediaType initialPrompt;
    public final Ged125MediaType timeoutPrompt;
    public final Ged125MediaType invalidEntryPrompt;
    public final String asrGrammar;

    /**
     * Slots 0 to 9 hold call variables 1 to 10; a slot stays null when that variable was absent.
     */
    private final String[] callVariables = new String[10];
    /**
     * Null rather than an empty array when no expanded call variables were given or parsed.
     */
    private final Ged125ExpCallVariable[] eccs;
    /**
     * Keyed by field tag, so a later field with the same tag replaces an earlier one; it holds
     * prompts, ASR grammar and call variables, but not expanded call variables.
     */
    private final Map mfields = new HashMap(22);

    /**
     * Package-private no-argument form that leaves every setting zero, false or null, with an
     * empty call variable array and an empty field map.
     */
    Ged125MicroappMenu()
    {
        // default constructor - final fields need values
        this.noEntryTimeout = 0;
        this.numNoEntryTries = 0;
        this.numInvalidEntryTries = 0;
        this.dtmfMenuKeys = 0;
        this.bargeIn = false;
        this.asrAllowed = false;
        this.initialPrompt = null;
        this.timeoutPrompt = null;
        this.invalidEntryPrompt = null;
        this.asrGrammar = null;
        this.eccs = null;
    }

    /**
     * Reads the body after the headers passed to the superclass: the fixed fields first, then
     * message fields until the stream reports nothing available. Any field tag other than call
     * variables, expanded call variables, the three prompts or ASR grammar raises
     * InvalidObjectException.
     */
    Ged125MicroappMenu(Ged125MessageHeader mhdr,
		       Ged125ServiceControlMessageHeader schdr,
		       Ged125InputStream in) throws IOException
    {
        super(mhdr, schdr, in);

	// parse mandatory fields
        this.noEntryTimeout = in.readUINT();
        this.numNoEntryTries = in.readUINT();
        this.numInvalidEntryTries = in.readUINT();
        this.dtmfMenuKeys = in.readUINT();
        this.bargeIn = in.readBOOL();
        this.asrAllowed = in.readBOOL();

	// parse remaining subfields
        List mfields = new ArrayList();
        while(in.available() > 0) mfields.add(in.readMFIELD());

        // Locals collect the optional values because the final fields may be assigned only once,
        // after the loop; a prompt that never appears stays null.
        Ged125MediaType initialPrompt = null;
        Ged125MediaType timeoutPrompt = null;
        Ged125MediaType invalidEntryPrompt = null;
        String asrGrammar = null;
        List eccs = new ArrayList();
        for(Iterator i = mfields.iterator(); i.hasNext();) {
            Ged125MessageField mfield = (Ged125MessageField) i.next();
            switch(mfield.tag) {
            // call variables 1-10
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
                Ged125CallVariable cvfield = (Ged125CallVariable) mfield;
                // The field id is 1-based, so id 3 lands in slot 2; a repeated id overwrites the
                // earlier value in both the array and the map.
                this.callVariables[cvfield.id - 1] = cvfield.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            // expanded call variables
            case EXP_CALL_VAR_VALUE:
            case EXP_CALL_VAR_ARRAY:
                // Kept in arrival order and not put in the map, so several expanded call variables
                // can coexist.
                eccs.add(mfield);
                break;
            case INITIAL_PROMPT:
                Ged125InitialPrompt initialSpec =
                    (Ged125InitialPrompt) mfield;
                initialPrompt = initialSpec.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            case INVALID_ENTRY_PROMPT:
                Ged125InvalidEntryPrompt invalidEntrySpec =
                    (Ged125InvalidEntryPrompt) mfield;
                invalidEntryPrompt = invalidEntrySpec.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            case TIMEOUT_PROMPT:
                Ged125TimeoutPrompt timeoutSpec =
                    (Ged125TimeoutPrompt) mfield;
                timeoutPrompt = timeoutSpec.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            case ASR_GRAMMAR:
                Ged125ASRGrammar g = (Ged125ASRGrammar)mfield;
                asrGrammar = g.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            default:
                throw new InvalidObjectException
		    ("illegal message field of type: " +
		     mfield.tagString());
            }
        }

        this.initialPrompt = initialPrompt;
        this.timeoutPrompt = timeoutPrompt;
        this.invalidEntryPrompt = invalidEntryPrompt;
        this.asrGrammar = asrGrammar;
        // An empty list becomes null, giving the field the same shape as in the argument
        // constructor.
        if(eccs.isEmpty()) {
            this.eccs = null;
        } else {
            this.eccs = new Ged125ExpCallVariable[eccs.size()];
            eccs.toArray(this.eccs);
        }
    }

    /**
     * Builds an outgoing menu request with a header of type MICROAPP_MENU. A negative timeout, try
     * count or DTMF value raises IllegalArgumentException before any setting is stored.
     */
    public Ged125MicroappMenu(int dialogueId,
			      int sendSeqNo,
			      long invokeId,
			      int noEntryTimeout,
			      int numNoEntryTries,
			      int numInvalidEntryTries,
			      int dtmfMenuKeys,
			      boolean bargeIn,
			      boolean asrAllowed,
			      Ged125MediaType initialPrompt,
			      Ged125MediaType timeoutPrompt,
			      Ged125MediaType invalidEntryPrompt,
			      String asrGrammar,
			      String[] callVariables,
			      Ged125ExpCallVariable[] eccs)
    {
        super(new Ged125ServiceControlMessageHeader
              (MICROAPP_MENU,
               dialogueId, sendSeqNo),
	      invokeId);

	if(noEntryTimeout < 0 || noEntryTimeout > Integer.MAX_VALUE)
	    throw new IllegalArgumentException
		("invalid no entry timeout: " + noEntryTimeout);

	if(numNoEntryTries < 0 || numNoEntryTries > Integer.MAX_VALUE)
	    throw new IllegalArgumentException
		("invalid number of no entry tries: " + numNoEntryTries);

	if(numInvalidEntryTries < 0 ||
	   numInvalidEntryTries > Integer.MAX_VALUE)
	    throw new IllegalArgumentException
		("invalid number of invalid entry tries: " +
		 numInvalidEntryTries);

	if(dtmfMenuKeys < 0 || dtmfMenuKeys > Integer.MAX_VALUE)
	    throw new IllegalArgumentException
		("invalid DTMF termination key: " + dtmfMenuKeys);

        this.noEntryTimeout = noEntryTimeout;
        this.numNoEntryTries = numNoEntryTries;
        this.numInvalidEntryTries = numInvalidEntryTries;
        this.dtmfMenuKeys = dtmfMenuKeys;
        this.bargeIn = bargeIn;
        this.asrAllowed = asrAllowed;
        this.initialPrompt = initialPrompt;
        // An entry for each of the three prompts is stored whatever the argument, whereas the ASR
        // grammar entry is added only when non-null.
        Ged125MessageField mfield = new Ged125InitialPrompt(initialPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.timeoutPrompt = timeoutPrompt;
        mfield = new Ged125TimeoutPrompt(timeoutPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.invalidEntryPrompt = invalidEntryPrompt;
        mfield = new Ged125InvalidEntryPrompt(invalidEntryPrompt);
        this.mfields.put(mfield.tag, mfield);
        this.asrGrammar = asrGrammar;
        if(asrGrammar != null) {
            mfield = new Ged125ASRGrammar(asrGrammar);
            this.mfields.put(mfield.tag, mfield);
        }

        // Only the first ten entries are copied and null entries add no field; for example {"a",
        // null, "c"} yields call variables 1 and 3, and an eleventh entry is ignored.
        if(callVariables != null) {
            for(int i = 0; i < callVariables.length &&
                i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if(callVariables[i] != null) {
                    mfield = new Ged125CallVariable(i + 1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }

        // Null entries are skipped, and any entry that is not a value or array expanded call
        // variable raises IllegalArgumentException; an input of only nulls ends as a null array.
        if(eccs != null && eccs.length != 0) {
            List list = new ArrayList(eccs.length);
            for(int i = 0; i < eccs.length; ++i) {
                if(eccs[i] != null) {
                    // validate expanded call variable
                    if(!(eccs[i] instanceof Ged125ExpCallVarValue) &&
                       !(eccs[i] instanceof Ged125ExpCallVarArray)) {
                        throw new IllegalArgumentException
                            ("invalid expanded call variable: " +
			     eccs[i].id);
                    }
                    list.add(eccs[i]);
                }
            }
            if(list.isEmpty()) {
                this.eccs = null;
            } else {
                this.eccs = new Ged125ExpCallVariable[list.size()];
                list.toArray(this.eccs);
            }
        } else {
            this.eccs = null;
        }
    }

    /**
     * Looks up lower-case keys and converts them from text; a missing numeric key makes
     * Integer.parseInt or Long.parseLong throw NumberFormatException, while a missing bargein or
     * asrallowed reads as false through Boolean.valueOf.
     */
    public Ged125MicroappMenu(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno")),
             Long.parseLong((String)paramTable.get("invokeid")),
	     Integer.parseInt((String)paramTable.get("noentrytimeout")),
	     Integer.parseInt((String)paramTable.get("numnoentrytries")),
	     Integer.parseInt((String)paramTable.get("numinvalidentrytries")),
             Ged125MessageConstants.DTMF_KEY.toDtmfBits
              ((String)paramTable.get("dtmfmenukeys")),
             Boolean.valueOf((String)paramTable.get("bargein"))
                 .booleanValue(),
             Boolean.valueOf((String)paramTable.get("asrallowed"))
                 .booleanValue(),
             genMediaType((String)paramTable.get("initialprompt")),
             genMediaType((String)paramTable.get("timeoutprompt")),
             genMediaType((String)paramTable.get("invalidentryprompt")),
             (String)paramTable.get("asrgrammar"),
             genCallVariables(paramTable),
             genExpCallVars(paramTable));
    }

    /**
     * Writes the fixed fields in the order the stream constructor reads them, then the map fields
     * in HashMap iteration order, which is not tied to the order they were added, then the
     * expanded call variables in array order.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException
    {
        super.writeMSG(out);
        out.writeUINT(this.noEntryTimeout);
        out.writeUINT(this.numNoEntryTries);
        out.writeUINT(this.numInvalidEntryTries);
        out.writeUINT(this.dtmfMenuKeys);
        out.writeBOOL(this.bargeIn);
        out.writeBOOL(this.asrAllowed);
        for(Iterator i = this.mfields.values().iterator(); i.hasNext(); ) {
            out.writeMFIELD((Ged125MessageField) i.next());
        }
        if(this.eccs != null) {
            for(int i = 0; i < this.eccs.length; ++i)
                out.writeMFIELD(this.eccs[i]);
        }
    }

    public long getInvokeId()
    {
        return(this.invokeId);
    }

    /**
     * Takes a 1-based index: 1 returns slot 0 and 10 returns slot 9, while 0 or 11 throw
     * ArrayIndexOutOfBoundsException. Returns null for a variable that was not set.
     */
    public String callVariable(int i)
    {
        if(i < 1 || i > 10)
            throw new ArrayIndexOutOfBoundsException
		("invalid callVariable index: " + i);
        return(this.callVariables[i - 1]);
    }

    public Iterator eccs()
    {
        return(new ArrayIterator(this.eccs));
    }

    /**
     * Extends the superclass string with every setting; the ASR grammar and call variables appear
     * only when non-null, with call variables numbered from 1.
     */
    public String paramString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",noEntryTimeout=").append(this.noEntryTimeout);
        buf.append(",numNoEntryTries=").append(this.numNoEntryTries);
        buf.append(",numInvalidEntryTries=").append(this.numInvalidEntryTries);
        buf.append(",dtmfMenuKeys=").append
            (Ged125MessageConstants.DTMF_KEY.toString(this.dtmfMenuKeys));
        buf.append(",bargeIn=").append(this.bargeIn);
        buf.append(",asrAllowed=").append(this.asrAllowed);
        buf.append(",initialPrompt=").append(this.initialPrompt);
        buf.append(",timeoutPrompt=").append(this.timeoutPrompt);
        buf.append(",invalidEntryPrompt=").append(this.invalidEntryPrompt);
        if(this.asrGrammar != null)
            buf.append(",asrGrammar=").append(this.asrGrammar);
        if(this.callVariables != null) {
            for(int i = 0; i < this.callVariables.length; ++ i) {
                String s = this.callVariables[i];
                if(s != null) {
                    buf.append(",callVariable").append(i+1).
                        append("=").append(s);
                }
            }
        }
        if(this.eccs != null) {
            for(int i = 0; i < this.eccs.length; ++ i) {
                buf.append(",ecc=[").append(this.eccs[i]).append("]");
            }
        }
        return(buf.toString());
    }
}
