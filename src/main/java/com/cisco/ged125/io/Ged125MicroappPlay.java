/*
 * Represents a microapp play request carrying a continuation flag, a barge-in flag, an ordered
 * list of media types, up to ten call variables and expanded call variables. It is parsed from a
 * Ged125InputStream, built from arguments, or built from a Hashtable of string parameters routed
 * through the argument constructor. Media types are held unwrapped in an array and rewrapped as
 * media specifier fields by writeMSG, while call variables go through a tag-keyed field map and a
 * ten-slot array, as in the menu request.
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

public class Ged125MicroappPlay extends Ged125MicroappRequest
{
    public final boolean toBeContinued;
    public final boolean bargeIn;

    /**
     * Media types in the order they were parsed or given, or null when there are none.
     */
    private final Ged125MediaType[] mtypes;
    private final String[] callVariables = new String[10];
    private final Ged125ExpCallVariable[] eccs;
    /**
     * Keyed by field tag and holding only call variable fields; media specifiers and expanded call
     * variables are kept in their own arrays.
     */
    private final Map mfields = new HashMap(15);

    Ged125MicroappPlay()
    {
        // default constructor - final fields need values
        this.toBeContinued = false;
        this.bargeIn = false;
        this.mtypes = null;
        this.eccs = null;
    }

    /**
     * Reads the two fixed booleans, then message fields until the stream reports nothing
     * available; only call variable, expanded call variable and media specifier tags are accepted,
     * and any other tag raises InvalidObjectException.
     */
    Ged125MicroappPlay(Ged125MessageHeader mhdr,
		       Ged125ServiceControlMessageHeader schdr,
		       Ged125InputStream in) throws IOException
    {
        super(mhdr, schdr, in);

	// parse mandatory fields
        this.toBeContinued = in.readBOOL();
        this.bargeIn = in.readBOOL();

	// parse remaining subfields
        List mfields = new ArrayList();
        while(in.available() > 0) mfields.add(in.readMFIELD());

        List mtypes = new ArrayList();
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
                // The 1-based id selects the slot, so id 1 fills slot 0; a repeated id keeps the
                // last value.
                this.callVariables[cvfield.id - 1] = cvfield.value;
                this.mfields.put(mfield.tag, mfield); // canonicalize
                break;
            // expanded call variables
            case EXP_CALL_VAR_VALUE:
            case EXP_CALL_VAR_ARRAY:
                eccs.add(mfield);
		break;
            // media specifier
            case MEDIA_SPECIFIER:
                Ged125MediaSpecifier mspec = (Ged125MediaSpecifier) mfield;
                // Each media specifier appends its media type, so repeated specifiers all survive
                // in stream order.
                mtypes.add(mspec.value);
                break;
            default:
                throw new InvalidObjectException("illegal message field" +
                    " of type: " + mfield.tagString());
            }
        }

        if(mtypes.isEmpty()) {
            this.mtypes = null;
        } else {
            this.mtypes = new Ged125MediaType[mtypes.size()];
            mtypes.toArray(this.mtypes);
        }
        if(eccs.isEmpty()) {
            this.eccs = null;
        } else {
            this.eccs = new Ged125ExpCallVariable[eccs.size()];
            eccs.toArray(this.eccs);
        }
    }

    /**
     * Builds an outgoing play request with a MICROAPP_PLAY header. Null media types are dropped
     * and the rest keep their order, so {m1, null, m2} stores {m1, m2}, and an all-null array
     * stores null.
     */
    public Ged125MicroappPlay(int dialogueId,
			      int sendSeqNo,
			      long invokeId,
			      boolean toBeContinued,
			      boolean bargeIn,
			      Ged125MediaType[] mtypes,
			      String[] callVariables,
			      Ged125ExpCallVariable[] eccs)
    {
        super(new Ged125ServiceControlMessageHeader
              (MICROAPP_PLAY,
               dialogueId, sendSeqNo),
	      invokeId);
        this.toBeContinued = toBeContinued;
        this.bargeIn = bargeIn;

        if(mtypes == null || mtypes.length == 0) {
            this.mtypes = null;
        } else {
            List list = new ArrayList(mtypes.length);
            for(int i = 0; i < mtypes.length; ++i) {
                if(mtypes[i] != null)
                    list.add(mtypes[i]);
            }
            if(list.isEmpty()) {
                this.mtypes = null;
            } else {
                this.mtypes = new Ged125MediaType[list.size()];
                list.toArray(this.mtypes);
            }
        }

        // At most the first ten entries are copied, and a call variable field is made only for
        // non-null entries.
        if(callVariables != null) {
            for(int i = 0; i < callVariables.length &&
                i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if(callVariables[i] != null) {
                    Ged125MessageField mfield = new Ged125CallVariable
						(i + 1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }

        // Null entries are skipped; anything other than a value or array expanded call variable
        // raises IllegalArgumentException.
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
     * A missing tobecontinued key means false, and a missing bargein also reads as false through
     * Boolean.valueOf, while missing numeric keys make the parse calls throw
     * NumberFormatException.
     */
    public Ged125MicroappPlay(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno")),
             Long.parseLong((String)paramTable.get("invokeid")),
	     paramTable.containsKey("tobecontinued") ? Boolean.valueOf(
		       (String)paramTable.get("tobecontinued")).
		        booleanValue() : false,
             Boolean.valueOf((String)paramTable.get("bargein")).
		        booleanValue(),
             genMediaTypes(paramTable),
	     genCallVariables(paramTable),
             genExpCallVars(paramTable));
    }

    /**
     * Writes the booleans, then one media specifier per media type in stored order, then the call
     * variable fields in HashMap iteration order, then the expanded call variables.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException
    {
        super.writeMSG(out);
        out.writeBOOL(this.toBeContinued);
        out.writeBOOL(this.bargeIn);
        if(this.mtypes != null) {
            for(int ii = 0; ii < this.mtypes.length; ++ii) {
                out.writeMFIELD(new Ged125MediaSpecifier(this.mtypes[ii]));
            }
        }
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
     * 1-based lookup: indices outside 1 to 10 throw ArrayIndexOutOfBoundsException, and an unset
     * variable returns null.
     */
    public String callVariable(int i)
    {
        if(i < 1 || i > 10)
            throw new ArrayIndexOutOfBoundsException
		("invalid callVariable index: " + i);
        return(this.callVariables[i - 1]);
    }

    public Iterator mtypes()
    {
        return(new ArrayIterator(this.mtypes));
    }

    public Iterator eccs()
    {
        return(new ArrayIterator(this.eccs));
    }

    /**
     * Appends each media type and expanded call variable in array order, and each call variable
     * only when set, numbered from 1.
     */
    public String paramString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",toBeContinued=").append(this.toBeContinued);
        buf.append(",bargeIn=").append(this.bargeIn);
        if(this.mtypes != null) {
            for(int i = 0; i < this.mtypes.length; ++ i) {
                buf.append(",mtype=[").append(this.mtypes[i]).append("]");
            }
        }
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
