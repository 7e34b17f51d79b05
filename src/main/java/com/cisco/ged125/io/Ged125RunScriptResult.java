/*
 * Represents a RunScriptResult service control message, parsed from a stream or built from caller
 * values, a matching RunScriptReq, or a parameter table, and serialized by writeMSG. It carries a
 * required boolean result code at a fixed position after the invoke ID, followed by optional
 * tagged fields: CED, NewTransaction, up to ten call variables and any number of expanded call
 * variables. Tagged fields other than the expanded ones live in a map keyed by tag, while expanded
 * call variables are kept in an ordered array. writeMSG writes the header, invoke ID, result code,
 * map fields and then that array, the same order the parser reads them.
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

/**
 * A GED-125 RunScriptResult message.
 */
public class Ged125RunScriptResult extends Ged125ServiceControlInvokeMessage {

    /*=========================================================================
       RunScriptResult fields
      =========================================================================*/

    public final boolean resultCode;
    public final String ced;
    /**
     * Null when no NewTransaction field is present, so a caller can tell absence apart from false.
     */
    public final Boolean newTrans;
    /**
     * Slot n-1 holds CallVariable n, and null slots are absent variables.
     */
    private final String[] callVariables = new String[10];
    
    /**
     * Ordered expanded call variables; null rather than empty when there are none.
     */
    private final Ged125ExpCallVariable[] eccs;

    /**
     * Holds one field per tag, so a later field with the same tag replaces the earlier one.
     */
    private final Map mfields = new HashMap(15);
    
    /*=========================================================================
       GED message bootstrap information
      =========================================================================*/

    // bootstrap constructor
    Ged125RunScriptResult() {
        // Bootstrap values only: a false result code and no optional fields.
        this.resultCode = false;
        this.ced = null;
        this.newTrans = null;
        this.eccs = null;
    }

    /*=========================================================================
       Parser constructor
      =========================================================================*/

    Ged125RunScriptResult(Ged125MessageHeader mhdr,
                          Ged125ServiceControlMessageHeader schdr,
                          Ged125InputStream in)
        throws IOException {
        // The superclass consumes the invoke ID, which leaves the stream at the result code.
        super(mhdr, schdr, in);

        // read RunScriptResult fields
        this.resultCode = in.readBOOL();
        
        // first read in message fields, defer other logic

        List mfields = new ArrayList();
        // The result code has already been read as a plain untagged value, and everything left in
        // the stream is read as message fields before any is examined.
        while (in.available() > 0) {
            mfields.add(in.readMFIELD());
        }

        // process message fields
        
        String ced = null;
        Boolean newTrans = null;
        List eccs = new ArrayList();
        
        for (Iterator i = mfields.iterator(); i.hasNext(); ) {
            Ged125MessageField mfield = (Ged125MessageField)i.next();
            // Accepts only CED, NewTransaction, call variables and expanded call variables. A
            // ScriptId or any other tag throws InvalidObjectException and the message is not
            // built, and a duplicate tag keeps the last value read.
            switch (mfield.tag) {            
            // CED ?
            case CED:
                ced = ((Ged125CED)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // NewTransaction ?
            case NEW_TRANSACTION:
                newTrans = ((Ged125NewTransaction)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // CallVariableX ?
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
                Ged125CallVariable cvfield = (Ged125CallVariable)mfield;
                // The slot comes from the field's id: id 10 goes to callVariables[9].
                callVariables[cvfield.id-1] = cvfield.value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // ConferenceEnhExtCallVarX ?
            case EXP_CALL_VAR_VALUE:
            case EXP_CALL_VAR_ARRAY:
                // Collected in arrival order and kept out of the map, so fields that share a tag
                // are not lost.
                eccs.add(mfield);
                break;
                
            // illegal field
            default:
                throw new InvalidObjectException("illegal message field of type: " +
                                                 mfield.tagString());
            }
        }
        
        // initialize iconic fields
        this.ced = ced;
        this.newTrans = newTrans;
        
        // initialize expanded call variables
        if (eccs.isEmpty()) {
            this.eccs = null;
        } else {
            this.eccs = new Ged125ExpCallVariable[eccs.size()];
            eccs.toArray(this.eccs);
        }
    }

    /*=========================================================================
       Native client constructor
      =========================================================================*/

    public Ged125RunScriptResult(Ged125RunScriptReq msg,
                                 int sendSeqNo,
                                 boolean resultCode,
                                 String ced,
                                 String[] callVariables,
                                 Ged125ExpCallVariable[] eccs) {
    	// Same as the seven-argument form with newTrans null, so no NewTransaction field is
    	// written.
    	this(msg, sendSeqNo, resultCode, ced, callVariables, eccs, null);
    }
     
    public Ged125RunScriptResult(Ged125RunScriptReq msg,
                                 int sendSeqNo,
                                 boolean resultCode,
                                 String ced,
                                 String[] callVariables,
                                 Ged125ExpCallVariable[] eccs,
                                 Boolean newTrans) {
        // The header is derived from the request msg, and the superclass copies that request's
        // invoke ID, so the result answers that request.
        super(new Ged125ServiceControlMessageHeader(RUN_SCRIPT_RESULT, msg, sendSeqNo),
              msg);
        
        // ResultCode
        this.resultCode = resultCode;
        
        // CED ?
        this.ced = ced;
        // A null CED leaves the public field null and adds nothing to the map.
        if (ced != null) {
            Ged125MessageField mfield = new Ged125CED(ced);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // NewTransaction ?
        this.newTrans = newTrans;
        // A NewTransaction field is added only when newTrans is non-null, so Boolean.FALSE still
        // produces a field.
        if (newTrans != null) {
            Ged125MessageField mfield = new Ged125NewTransaction(newTrans);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // CallVariableX ?
        if (callVariables != null) {
            // Copies up to ten entries, and each non-null one becomes CallVariable i+1: index 4
            // becomes CallVariable5, and entries past the tenth are dropped.
            for (int i = 0; i < callVariables.length && i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if (callVariables[i] != null) {
                    Ged125MessageField mfield = new Ged125CallVariable(i+1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }
        
        // ConferenceEnhExtCallVarX ?
        if (eccs == null || eccs.length == 0) {
            this.eccs = null;
        }
        else {
            // Nulls are skipped and unsupported kinds throw IllegalArgumentException. The rest are
            // copied to a new array in caller order, and an input holding only nulls yields a null
            // array.
            List list = new ArrayList(eccs.length);
            for (int i = 0; i < eccs.length; ++i) {
                if (eccs[i] != null) {
                    if (eccs[i] instanceof Ged125ExpCallVarValue ||
                        eccs[i] instanceof Ged125ExpCallVarArray) {
                        list.add(eccs[i]);
                    }
                    else {
                        throw new IllegalArgumentException("invalid expanded call variable: " + eccs[i].id);
                    }
                }
            }
            if (list.isEmpty()) {
                this.eccs = null;
            }
            else {
                this.eccs = new Ged125ExpCallVariable[list.size()];
                list.toArray(this.eccs);
            }
        }
    }

    /*=========================================================================
       Native client constructor
      =========================================================================*/

    public Ged125RunScriptResult(int dialogueId,
                                 int sendSeqNo,
                                 long invokeId,
                                 boolean resultCode,
                                 String ced,
                                 String[] callVariables,
                                 Ged125ExpCallVariable[] eccs) {
    	// Forwards with newTrans null, so no NewTransaction field is written.
    	this(dialogueId, sendSeqNo, invokeId, resultCode, ced, callVariables, eccs, null);
    				  
    }

    public Ged125RunScriptResult(int dialogueId,
                                 int sendSeqNo,
                                 long invokeId,
                                 boolean resultCode,
                                 String ced,
                                 String[] callVariables,
                                 Ged125ExpCallVariable[] eccs,
                                 Boolean newTrans) {
        // Builds a fresh header from the dialogue ID and sequence number; the superclass rejects
        // an invoke ID outside 0 to UINT_MAX_L.
        super(new Ged125ServiceControlMessageHeader(RUN_SCRIPT_RESULT, dialogueId, sendSeqNo),
              invokeId);

        // ResultCode
        this.resultCode = resultCode;
        
        // CED ?
        this.ced = ced;
        if (ced != null) {
            Ged125MessageField mfield = new Ged125CED(ced);
            this.mfields.put(mfield.tag, mfield);
        }
        
        //NewTrans ?
        this.newTrans = newTrans;
        if (newTrans != null) {
            Ged125MessageField mfield = new Ged125NewTransaction(newTrans);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // CallVariableX ?
        if (callVariables != null) {
            // Uses the same copying rule as the request-based constructor: at most ten entries,
            // nulls skipped, and each CallVariable number is the index plus one.
            for (int i = 0; i < callVariables.length && i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if (callVariables[i] != null) {
                    Ged125MessageField mfield = new Ged125CallVariable(i+1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }
        
        // ConferenceEnhExtCallVarX ?
        if (eccs == null || eccs.length == 0) {
            this.eccs = null;
        }
        else {
            // Filtered and copied as above, accepting only value and array expanded call
            // variables.
            List list = new ArrayList(eccs.length);
            for (int i = 0; i < eccs.length; ++i) {
                if (eccs[i] != null) {
                    if (eccs[i] instanceof Ged125ExpCallVarValue ||
                        eccs[i] instanceof Ged125ExpCallVarArray) {
                        list.add(eccs[i]);
                    }
                    else {
                        throw new IllegalArgumentException("invalid expanded call variable: " + eccs[i].id);
                    }
                }
            }
            if (list.isEmpty()) {
                this.eccs = null;
            }
            else {
                this.eccs = new Ged125ExpCallVariable[list.size()];
                list.toArray(this.eccs);
            }
        }
    }

    /*=========================================================================
       Parameter table constructor
      =========================================================================*/
    /**
     * Create a message from a parameter table.
     */
    public Ged125RunScriptResult(Hashtable params) {
        // A missing dialogueid, sendseqno or invokeid entry makes the number parse throw
        // NumberFormatException before any field is set. The result code becomes true only when
        // resultcode equals "true" ignoring case, so "TRUE" gives true while "yes" or a missing
        // entry gives false.
        super(new Ged125ServiceControlMessageHeader(RUN_SCRIPT_RESULT,
                                                    Integer.parseInt((String)params.get("dialogueid")),
                                                    Integer.parseInt((String)params.get("sendseqno"))),
              Long.parseLong((String)params.get("invokeid")));

        // result code
        this.resultCode = Boolean.valueOf((String)params.get("resultcode")).booleanValue();
        
        // CED ?
        this.ced = (String)params.get("ced");
        // CED comes straight from the table, and an absent entry adds no field.
        if (this.ced != null) {
            Ged125MessageField mfield = new Ged125CED(this.ced);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // NewTransaction ?
        this.newTrans = (Boolean)params.get("newtransaction");
        // The newtransaction entry is cast directly, so it must be a Boolean object or absent;
        // when absent, no field is added.
        if (this.newTrans != null) {
            Ged125MessageField mfield = new Ged125NewTransaction(this.newTrans);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // CallVariableX ?
        String[] callVariables = genCallVariables(params);
        if (callVariables != null) {
            for (int i = 0; i < callVariables.length && i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if (callVariables[i] != null) {
                    Ged125MessageField mfield = new Ged125CallVariable(i+1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }
        
        // ConferenceEnhExtCallVarX ?
        Ged125ExpCallVariable[] eccs = genExpCallVars(params);
        if (eccs == null || eccs.length == 0) {
            this.eccs = null;
        }
        else {
            List list = new ArrayList(eccs.length);
            for (int i = 0; i < eccs.length; ++i) {
                if (eccs[i] != null) {
                    if (eccs[i] instanceof Ged125ExpCallVarValue ||
                        eccs[i] instanceof Ged125ExpCallVarArray) {
                        list.add(eccs[i]);
                    }
                    else {
                        throw new IllegalArgumentException("invalid expanded call variable: " + eccs[i].id);
                    }
                }
            }
            if (list.isEmpty()) {
                this.eccs = null;
            }
            else {
                this.eccs = new Ged125ExpCallVariable[list.size()];
                list.toArray(this.eccs);
            }
        }
    }

    
    /*=========================================================================
       MSG methods
      =========================================================================*/

    @Override
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        // Writes the header and invoke ID first, then the result code as an untagged value,
        // matching the order the parser reads them.
        super.writeMSG(out);

        // Result code
        out.writeBOOL(this.resultCode);

        // write out the rest of the message fields
        for (Iterator i = this.mfields.values().iterator(); i.hasNext(); ) {
            // Writes the fixed tagged fields from the map, one per tag.
            out.writeMFIELD((Ged125MessageField)i.next());
        }

        // write out ECCs (ordering is preserved in the array)
        if (this.eccs != null) {
            // Expanded call variables are written last, in stored order.
            for (int i = 0; i < this.eccs.length; ++i) {
                out.writeMFIELD(eccs[i]);
            }
        }
    }
    
    /*=========================================================================
       Public access methods
      =========================================================================*/
    
    public String callVariable(int i) {
        // validate requested index
        if (i < 1 || i > 10) {
            // Both 0 and 11 are rejected here.
            throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
        }
        // The index is 1-based, so callVariable(1) reads slot 0, and an unset variable returns
        // null.
        return this.callVariables[i-1];
    }

    public Iterator eccs() {
        // Iterates the stored array, which is null when no expanded call variables exist.
        return new ArrayIterator(this.eccs);
    }
    
    /*=========================================================================
       String formatting methods
      =========================================================================*/

    @Override
    public String paramString() {
        // The result code is always shown, while CED, NewTransaction, call variables and expanded
        // call variables appear only when set, as in ",resultCode=true,callVariable2=x".
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString())
            .append(",resultCode=").append(this.resultCode);
        if (this.ced != null) {
            buf.append(",ced=").append(this.ced);
        }
        if (this.newTrans != null) {
            buf.append(",newTransaction=").append(this.newTrans);
        }
        if (this.callVariables != null) {
            for (int i = 0; i < this.callVariables.length; ++i) {
                String s = this.callVariables[i];
                if (s != null) {
                    buf.append(",callVariable").append(i+1)
                        .append("=").append(s);
                }
            }
        }
        if (this.eccs != null) {
            for (int i = 0; i < this.eccs.length; ++i) {
                buf.append(",ecc=[").append(this.eccs[i]).append("]");
            }
        }
        return buf.toString();
    }
}
