/*
 * Models a message that carries a 16-bit call-variables mask followed by zero or more expanded
 * call-variable name fields. Both the decoding constructor and the value constructor clip the mask
 * to ALL_CALL_VARIABLES. Both also store an empty or absent variable set as null, so writeMSG then
 * writes only the mask. The Hashtable constructor routes string parameters through the value
 * constructor.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * A GED-125 Register Variables routing message.
 */
public class Ged125RegisterVariables
    extends Ged125Message
{
    Ged125RegisterVariables() {
        callVarsMask = 0;
        variables = null;
    }

    Ged125RegisterVariables(Ged125MessageHeader mhdr, Ged125InputStream in)
            throws IOException {
        super(mhdr);
        // Bits outside ALL_CALL_VARIABLES are discarded on decode, just as in the value
        // constructor.
        callVarsMask = in.readUSHORT() & ALL_CALL_VARIABLES;
        if (in.available() > 0) {
            List list = new ArrayList();
            // Every byte left after the mask is read as message fields until available() reports
            // none.
            while (in.available() > 0) {
                Ged125MessageField mfield = in.readMFIELD();
                // Only expanded call-variable name fields may follow the mask; any other tag
                // aborts decoding.
                if (!(mfield instanceof Ged125ExpCallVarName))
                    throw new InvalidObjectException("illegal message field of type: " +
                                                     mfield.tagString());
                list.add(mfield);
            }
            if (list.isEmpty()) {
                this.variables = null;
            } else {
                this.variables = new Ged125ExpCallVarName[list.size()];
                list.toArray(this.variables);
            }
        } else {
            this.variables = null;
        }
    }

    /**
     * Creates a new Ged125RegisterVariables message.
     *
     * @param callVarsMask the message call variables mask.
     * @param variables the expanded call variables to register.
     */
    public Ged125RegisterVariables(int callVarsMask,
                                   Ged125ExpCallVarName[] variables) {
        super(new Ged125MessageHeader(REGISTER_VARIABLES));
        this.callVarsMask = callVarsMask & ALL_CALL_VARIABLES;
        if (variables != null) {
            List list = new ArrayList(variables.length);
            // Null entries are skipped. The stored array is a new one, so later changes to the
            // caller's array do not reach this message.
            for (int i = 0; i < variables.length; i++)
                if (variables[i] != null) {
                    list.add(variables[i]);
                }
            if (list.isEmpty()) {
                this.variables = null;
            } else {
                this.variables = new Ged125ExpCallVarName[list.size()];
                list.toArray(this.variables);
            }
        } else {
            this.variables = null;
        }
    }

    /**
     * After the mask's two bytes, each variable is written as tag, length and data. writeMFIELD
     * throws ProtocolException if one encodes to more than 255 bytes.
     */
    protected void writeMSG(Ged125OutputStream out)
            throws IOException {
        super.writeMSG(out);
        out.writeUSHORT(callVarsMask);
        if (this.variables != null)
            for (int i = 0; i < this.variables.length; i++)
                out.writeMFIELD(this.variables[i]);
    }

    public final int callVarsMask;
    private final Ged125ExpCallVarName[] variables; // set of Ged125ExpCallVarName

    public Iterator variables() {
        return new ArrayIterator(variables);
    }

    public String paramString() {
        StringBuffer buf = new StringBuffer();
        if (variables != null)
            for (int i = 0; i < variables.length; i++)
                buf.append(",variable=[").append(variables[i]).append("]");
        // Left-pads the hex so the last four digits are shown; a mask of 0x3 gives "00003", which
        // is printed as 0003.
        String hex = "0000" + Integer.toHexString(callVarsMask);
        return (super.paramString()+
                ",callVarsMask=0x"+hex.substring(hex.length()-4)+
                buf.toString()
                );
    }

    public Ged125RegisterVariables(Hashtable paramTable)
    {
        // Integer.decode also accepts hex such as "0x0003" and '#' forms.
        this(Integer.decode((String)paramTable.get("callvarsmask")).intValue(),
             genExpCallVarNames((String)paramTable.get("eccnames"))
             );
    }
}
