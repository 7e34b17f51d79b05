/*
 * Represents a RunScriptReq service control message, built either by parsing a received stream or
 * from caller values, and written back out through writeMSG. Both paths fill the same state:
 * public fields for the script ID, configuration, ANI and CED, a ten-slot call variable array, a
 * map from tag to each fixed message field, and a separate ordered array of expanded call
 * variables. writeMSG emits the inherited header and invoke ID first, then every field held in the
 * map, then the expanded call variables in array order. The map and the array together hold
 * everything this class writes after the invoke ID.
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
 * A GED-125 RunScriptReq message.
 */
public class Ged125RunScriptReq extends Ged125ServiceControlInvokeMessage {

    /*=========================================================================
       RunScriptReq fields
      =========================================================================*/

    public final String scriptId;
    public final String scriptConfiguration;
    public final String ani;
    public final String ced;
    /**
     * Slot n-1 holds CallVariable n, so slots 0 to 9 stand for variables 1 to 10; a null slot
     * means that variable is absent.
     */
    private final String[] callVariables = new String[10];

    /**
     * Expanded call variables are kept outside mfields because several may share a tag and their
     * order matters; the array is null rather than empty when there are none.
     */
    private final Ged125ExpCallVariable[] eccs;

    /**
     * Keyed by field tag, so each tag appears at most once and a repeated tag replaces the earlier
     * field; expanded call variables are never stored here.
     */
    private final Map mfields = new HashMap(15);
    
    /*=========================================================================
       GED message bootstrap information
      =========================================================================*/

    // bootstrap constructor
    Ged125RunScriptReq() {
        // Leaves every field null; the superclass bootstrap constructors leave the invoke ID at -1
        // and the service control header null, so the instance carries no message content.
        this.scriptId = null;
        this.scriptConfiguration = null;
        this.ani = null;
        this.ced = null;
        this.eccs = null;
    }

    /*=========================================================================
       Parser constructor
      =========================================================================*/

    Ged125RunScriptReq(Ged125MessageHeader mhdr,
                       Ged125ServiceControlMessageHeader schdr,
                       Ged125InputStream in)
        throws IOException {
        // The superclass reads the invoke ID, so the stream is positioned at the first message
        // field when the loop below starts.
        super(mhdr, schdr, in);
        
        // first read in message fields, defer other logic

        List mfields = new ArrayList();
        // Every remaining byte is consumed as message fields, and all of them are read before any
        // is interpreted.
        while (in.available() > 0) {
            mfields.add(in.readMFIELD());
        }

        // process message fields
        
        String scriptId = null;
        String scriptConfiguration = null;
        String ani = null;
        String ced = null;
        List eccs = new ArrayList();
        
        for (Iterator i = mfields.iterator(); i.hasNext(); ) {
            Ged125MessageField mfield = (Ged125MessageField)i.next();
            // Each accepted field sets its local value and is recorded in the map by tag, so a
            // duplicate tag keeps the last one read; any tag not listed, such as NewTransaction,
            // aborts the parse with InvalidObjectException.
            switch (mfield.tag) {
            // ScriptId 1
            case SCRIPT_ID:
                scriptId = ((Ged125ScriptId)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // ScriptConfig 1
            case SCRIPT_CONFIGURATION:
                scriptConfiguration = ((Ged125ScriptConfiguration)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // ANI ?
            case ANI:
                ani = ((Ged125ANI)mfield).value;
                this.mfields.put(mfield.tag, mfield);
                break;
             
            // CED ?
            case CED:
                ced = ((Ged125CED)mfield).value;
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
                // The field's own id picks the slot: a field with id 3 lands in callVariables[2].
                callVariables[cvfield.id-1] = cvfield.value;
                this.mfields.put(mfield.tag, mfield);
                break;
                
            // ConferenceEnhExtCallVarX ?
            case EXP_CALL_VAR_VALUE:
            case EXP_CALL_VAR_ARRAY:
                // Kept in stream order in a list rather than in the map, since more than one may
                // arrive with the same tag.
                eccs.add(mfield);
                break;
                
            // illegal field
            default:
                throw new InvalidObjectException("illegal message field of type: " +
                                                 mfield.tagString());
            }
        }

        // initialize iconic fields
        this.scriptId = scriptId;
        this.scriptConfiguration = scriptConfiguration;
        this.ani = ani;
        this.ced = ced;
        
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

    public Ged125RunScriptReq(int dialogueId,
                              int sendSeqNo,
                              long invokeId,
                              String scriptId,
                              String scriptConfiguration,
                              String ani,
                              String ced,
                              String[] callVariables,
                              Ged125ExpCallVariable[] eccs) {
        // Builds a new service control header from the dialogue ID and sequence number; the
        // superclass rejects an invoke ID below 0 or above UINT_MAX_L.
        super(new Ged125ServiceControlMessageHeader(RUN_SCRIPT_REQ, dialogueId, sendSeqNo),
              invokeId);

        // ScriptId 1
        this.scriptId = scriptId;
        // ScriptId and ScriptConfig are always added, so both values must be non-null and no
        // longer than 40 characters, or their field constructors throw.
        Ged125MessageField mfield = new Ged125ScriptId(scriptId);
        this.mfields.put(mfield.tag, mfield);
        
        // ScriptConfig 1
        this.scriptConfiguration = scriptConfiguration;
        mfield = new Ged125ScriptConfiguration(scriptConfiguration);
        this.mfields.put(mfield.tag, mfield);
        
        // ANI ?
        this.ani = ani;
        // ANI and CED are optional: a null value sets the public field to null and adds no field.
        if (ani != null) {
            mfield = new Ged125ANI(ani);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // CED ?
        this.ced = ced;
        if (ced != null) {
            mfield = new Ged125CED(ced);
            this.mfields.put(mfield.tag, mfield);
        }
        
        // CallVariableX ?
        if (callVariables != null) {
            // Copies at most ten entries and turns each non-null one into the CallVariable field
            // numbered one past its index. For {"a", null, "c"}, only CallVariable1 and
            // CallVariable3 are added, and entries past the tenth are ignored.
            for (int i = 0; i < callVariables.length && i < 10; ++i) {
                this.callVariables[i] = callVariables[i];
                if (callVariables[i] != null) {
                    mfield = new Ged125CallVariable(i+1, callVariables[i]);
                    this.mfields.put(mfield.tag, mfield);
                }
            }
        }
        
        // ConferenceEnhExtCallVarX ?
        if (eccs == null || eccs.length == 0) {
            this.eccs = null;
        }
        else {
            // Null entries are dropped, and any type other than the two expanded call variable
            // kinds throws IllegalArgumentException. The remaining entries are copied to a new
            // array in the caller's order, and if none remain the array stays null.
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
    public Ged125RunScriptReq(Hashtable params) {
        // Each entry is looked up by a lower-case key, and a missing dialogueid, sendseqno or
        // invokeid makes the number parse throw NumberFormatException. The call variable and
        // expanded call variable arrays come from the helpers and go through the same checks as
        // the client constructor.
        this(Integer.parseInt((String)params.get("dialogueid")),
             Integer.parseInt((String)params.get("sendseqno")),
             Long.parseLong((String)params.get("invokeid")),
             (String)params.get("scriptid"),
             (String)params.get("scriptconfiguration"),
             (String)params.get("ani"),
             (String)params.get("ced"),
             genCallVariables(params),
             genExpCallVars(params));
    }

    /*=========================================================================
       MSG methods
      =========================================================================*/

    @Override
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        // Writes the header and invoke ID before any message field, which is where the parser
        // constructor expects them.
        super.writeMSG(out);

        // Emits each fixed field from the map; script ID, configuration, ANI, CED and call
        // variables all go out through this loop.
        for (Iterator i = this.mfields.values().iterator(); i.hasNext(); ) {
            out.writeMFIELD((Ged125MessageField)i.next());
        }

        // write out ECCs (ordering is preserved in the array)
        if (this.eccs != null) {
            for (int i = 0; i < this.eccs.length; ++i) {
                out.writeMFIELD(eccs[i]);
            }
        }
    }
    
    /*=========================================================================
       Public access methods
      =========================================================================*/
    
    public long getInvokeId() {
        return this.invokeId;
    }
    
    /**
     * The index is 1-based to match the field numbering: callVariable(1) returns slot 0, 0 or 11
     * throws, and an absent variable returns null.
     */
    public String callVariable(int i) {
        // validate requested index
        if (i < 1 || i > 10) {
            throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
        }
        return this.callVariables[i-1];
    }

    public Iterator eccs() {
        // Wraps the stored array, which is null when no expanded call variables were given.
        return new ArrayIterator(this.eccs);
    }
    
    /*=========================================================================
       String formatting methods
      =========================================================================*/

    @Override
    public String paramString() {
        // Appends only the values that are set, each as ",name=value" after the inherited
        // parameters. Call variables use their 1-based number, as in ",callVariable3=x", and each
        // expanded call variable is wrapped in brackets.
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        if (this.scriptId != null) {
            buf.append(",scriptId=").append(this.scriptId);
        }
        if (this.scriptConfiguration != null) {
            buf.append(",scriptConfiguration=").append(this.scriptConfiguration);
        }
        if (this.ani != null) {
            buf.append(",ani=").append(this.ani);
        }
        if (this.ced != null) {
            buf.append(",ced=").append(this.ced);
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
