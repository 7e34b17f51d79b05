/*
 * Builds, decodes and encodes the Connect message: a label type followed by optional fields for
 * the label, transfer hint, up to ten call variables and expanded call variables. Decoding reads
 * the label type, then every remaining field, sorting each by tag into public fields, the
 * callVariables array, the mfields map or the eccs array. Encoding writes the label type, then
 * every field held in mfields, then the ECC fields in array order. The map lets the builder
 * constructors and the decoder share one write path.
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
 * The Connect GED-125 message.
 *   
 */
public class Ged125Connect extends Ged125ServiceControlMessage {

    /**
     * This field contains the source of the destination label contained in the
     * Label field.
     * 
     * @see Ged125MessageConstants#LABEL_TYPE
     */
    public final int labelType;

    /**
     * Network or peripheral label as determined by the LabelType field. The
     * value in this field indicates the destination of the connect operation.
     */
    public final String label;
    
    /**
     * Indicates whether the call is to be handled as a blind or more standard
     * consultative transfer.
     */
    public final Boolean transferHint;

    /**
     * The optional set of call variables. Each entry may be null. The array
     * index is the call variable ID minus <em>one</em>.
     */
    private final String[] callVariables = new String[10];
    
    /**
     * The optional set of ECC call variables.
     */
    private final Ged125ExpCallVariable[] eccs;

    /**
     * The sequence of message fields contained in the message.
     */
    private final Map mfields = new HashMap(15);

    /**
     * Leaves every field unset, with -1 and null marking that no message data is held.
     */
    Ged125Connect() {
        labelType = -1;
        label = null;
        transferHint = null;
        eccs = null;
    }
        
    /**
     * Reads the body after the headers have been parsed; any field whose tag is not handled below
     * makes decoding fail.
     */
    Ged125Connect(
        Ged125MessageHeader mhdr
      , Ged125ServiceControlMessageHeader schdr
      , Ged125InputStream in)
        throws IOException {
        super(mhdr,schdr);
        // The label type is a fixed unsigned integer that comes before all tagged fields.
        labelType = in.readUINT();
        // This local list shadows the mfields field; fields are collected first and then sorted,
        // so this.mfields is used explicitly below.
        List mfields = new ArrayList();
        // Consumes fields until the stream reports nothing available, so the whole remaining body
        // is taken as tagged fields.
        while(in.available() > 0)
            mfields.add(in.readMFIELD());
        String label = null;
        Boolean transferHint = null;
        List eccs = new ArrayList();
        for(Iterator i=mfields.iterator(); i.hasNext(); ) {
  	    Ged125MessageField mfield = (Ged125MessageField)i.next();
  	    switch(mfield.tag) {
      		case CALL_VARIABLE_1:
      		case CALL_VARIABLE_2:
      		case CALL_VARIABLE_3:
      		case CALL_VARIABLE_4:
      		case CALL_VARIABLE_5:
      		case CALL_VARIABLE_6:
      		case CALL_VARIABLE_7:
      		case CALL_VARIABLE_8:
      		case CALL_VARIABLE_9:
      		case CALL_VARIABLE_10: {
      		    Ged125CallVariable cvfield =
                      (Ged125CallVariable)mfield;
        		// Stores by 1-based id minus one; a repeated tag overwrites the earlier value both
        		// here and in the map.
        		callVariables[cvfield.id-1] = cvfield.value;
        		this.mfields.put(new Integer(mfield.tag),mfield);
        		break; }
      		case LABEL:
                    label = ((Ged125Label)mfield).value;
                    this.mfields.put(new Integer(mfield.tag),mfield);
                    break;
                // ECC fields go to a list rather than the tag-keyed map, so several fields with
                // the same tag are all kept in arrival order.
                case EXP_CALL_VAR_VALUE:
                case EXP_CALL_VAR_ARRAY:
                    eccs.add(mfield);
                    break;
                case TRANSFER_HINT: {
                    transferHint = ((Ged125TransferHint)mfield).value;
                    this.mfields.put(new Integer(mfield.tag), mfield);
                    break; }
      		default:
      		    // Any other tag aborts decoding with InvalidObjectException.
      		    throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
            }
        }
        this.label = label;
        this.transferHint = transferHint;
        // No ECC fields leaves eccs null rather than an empty array.
        if(eccs.isEmpty())
            this.eccs = null;
        else {
            this.eccs = new Ged125ExpCallVariable[eccs.size()];
            eccs.toArray(this.eccs);
        }
    }

    /**
     * Builds a Connect with no transfer hint field.
     */
    public Ged125Connect(
        int dialogueID
      , int sendSeqNo
      , int labelType
      , String label
      , String[] callVariables
      , Ged125ExpCallVariable[] eccs) {
      this(dialogueID,sendSeqNo,labelType,label,callVariables,eccs,null);
    }

    public Ged125Connect(
        int dialogueID
      , int sendSeqNo
      , int labelType
      , String label
      , String[] callVariables
      , Ged125ExpCallVariable[] eccs
      , Boolean transferHint) {
        // Throws IllegalArgumentException for a label type outside the five listed values.
        super(new Ged125ServiceControlMessageHeader(CONNECT,
						    dialogueID,sendSeqNo));
        switch (labelType) {
	        case LABEL_TYPE_NORMAL:
	        case LABEL_TYPE_BUSY:
	        case LABEL_TYPE_RING:
	        case LABEL_TYPE_PAUSE_QUERY:
	        case LABEL_TYPE_DEFAULT:
	            this.labelType = labelType;
	            break;
	        default:
	            throw new IllegalArgumentException("invalid label type: " + labelType);
        }
        this.label = label;
        // A Label field is added to mfields whatever label is, so encoding always includes one.
        Ged125MessageField mfield = new Ged125Label(label);
        mfields.put(new Integer(mfield.tag),mfield);
        this.transferHint = transferHint;
        // A null hint adds no field, so the hint is left out of the encoded message.
        if(transferHint != null) {
            mfield = new Ged125TransferHint(transferHint);
            mfields.put(new Integer(mfield.tag),mfield);
        }
        if(callVariables != null) {
            // Only the first ten entries are used; with a 12-entry array, entries 10 and 11 are
            // ignored, and null entries add no field.
            for(int i=0; i<callVariables.length && i<10; ++i) {
				this.callVariables[i] = callVariables[i];
                if(callVariables[i] != null) {
                    mfield = new Ged125CallVariable(i+1,callVariables[i]);
                    mfields.put(new Integer(mfield.tag),mfield);
                }
            }
        }
        // Null entries are skipped, and only value or array ECC subclasses are accepted; any other
        // subclass throws. If nothing remains, eccs ends up null.
        if(eccs == null || eccs.length == 0)
            this.eccs = null;
        else {
            List list = new ArrayList(eccs.length);
            for(int i=0; i<eccs.length; ++i)
                if(eccs[i] != null) {
                    if(eccs[i] instanceof Ged125ExpCallVarValue
                      || eccs[i] instanceof Ged125ExpCallVarArray)
                        list.add(eccs[i]);
                    else
                        throw new IllegalArgumentException("invalid expanded call variable: " + eccs[i].id);
                }
            if(list.isEmpty())
                this.eccs = null;
            else {
                this.eccs = new Ged125ExpCallVariable[list.size()];
                list.toArray(this.eccs);
            }
        }
    }

    /**
     * Reads the message from lower-case string keys; an absent "transferhint" gives null, while a
     * present one goes through Boolean.valueOf, so any text other than "true" (case ignored) gives
     * false.
     */
    public Ged125Connect(Hashtable params) {
	this(Integer.parseInt((String)params.get("dialogueid")),
	     Integer.parseInt((String)params.get("sendseqno")),
	     Ged125MessageConstants.LABEL_TYPE
	     .toTagID((String)params.get("labeltype")),
	     (String)params.get("label"),
	     genCallVariables(params),
	     genExpCallVars(params),
         params.get("transferhint") == null ? null : Boolean.valueOf((String) params.get("transferhint")));
    }

    /**
     * Outputs this message to the specified output stream.
     * 
     * @param out
     *            the output stream
     * @throws IOException
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        // Headers come first, then the label type, which must precede the tagged fields as the
        // decoder expects.
        super.writeMSG(out);
	out.writeUINT(labelType);
	// Fields are written in HashMap iteration order, not in tag or insertion order.
	for(Iterator i = mfields.values().iterator(); i.hasNext();)
	    out.writeMFIELD((Ged125MessageField)i.next());
	// ECC fields are written last, in array order.
	if(eccs != null)
	    for(int i=0; i<eccs.length; ++i)
		out.writeMFIELD(eccs[i]);
    }

    /**
     * Returns the call variable with the specified index.
     * 
     * @param i
     *            the call variable index
     */
    public String callVariable(int i) {
        // Takes a 1-based index, so callVariable(1) returns slot 0; indexes outside 1 to 10 throw.
        if (i < 1 || i > 10)
            throw new ArrayIndexOutOfBoundsException("invalid callVariable index: " + i);
        else
            return callVariables[i-1];
    }
    
    /**
     * Returns an iterator over the non-null expanded call variable ECC elements.
     */
    public Iterator eccs() {
        // Wraps the eccs array, which is null when there are no ECC fields.
        return new ArrayIterator(eccs);
    }
    
    public String labelTypeString() {
	return Ged125MessageConstants.LABEL_TYPE.toString(labelType);
    }

    /**
     * Lists the label type by name, then only the fields that are set, with call variables shown
     * by their 1-based index.
     */
    public String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString()).append(",labelType=").append(labelTypeString());
        if (label != null)
            buf.append(",label=").append(label);
        if(transferHint != null)
            buf.append(",transferHint=").append(transferHint);
        if (callVariables != null)
            for(int i=0; i<callVariables.length; ++i) {
                String s = callVariables[i];
                if (s != null)
                    buf.append(",callVariable").append(i+1).append("=").append(s);
            }
        if(eccs != null)
            for(int i=0; i<eccs.length; ++i)
                buf.append(",ecc=[").append(eccs[i]).append("]");
        return buf.toString();
    }
}
