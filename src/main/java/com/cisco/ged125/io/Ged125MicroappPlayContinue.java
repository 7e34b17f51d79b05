/*
 * Represents a microapp play-continue request, which carries only a continuation flag and an
 * ordered list of media types. It is parsed from a Ged125InputStream, built from arguments, or
 * built from a Hashtable of string parameters passed on to the argument constructor. writeMSG
 * emits the flag followed by one media specifier field per media type.
 */
package com.cisco.ged125.io;

import com.cisco.util.ArrayIterator;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class Ged125MicroappPlayContinue extends Ged125MicroappRequest
{
    public final boolean toBeContinued;

    /**
     * Media types in parse or argument order, or null when none remain.
     */
    private final Ged125MediaType[] mtypes;

    /**
     * Package-private no-argument form with the flag false and no media types.
     */
    Ged125MicroappPlayContinue()
    {
        // default constructor - final fields need values
        this.toBeContinued = false;
        this.mtypes = null;
    }

    /**
     * Reads the fixed flag, then message fields until the stream reports nothing available; any
     * field other than a media specifier raises InvalidObjectException.
     */
    Ged125MicroappPlayContinue(Ged125MessageHeader mhdr,
			       Ged125ServiceControlMessageHeader schdr,
			       Ged125InputStream in) throws IOException
    {
        super(mhdr, schdr, in);

	// parse mandatory fields
        this.toBeContinued = in.readBOOL();

	// parse remaining subfields
        List mfields = new ArrayList();
        while(in.available() > 0) mfields.add(in.readMFIELD());

        List mtypes = new ArrayList();
        for(Iterator i = mfields.iterator(); i.hasNext();) {
            Ged125MessageField mfield = (Ged125MessageField) i.next();
            switch(mfield.tag) {
            // media specifier
            case MEDIA_SPECIFIER:
                Ged125MediaSpecifier mspec = (Ged125MediaSpecifier) mfield;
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
    }

    /**
     * Uses a MICROAPP_PLAY_CONTINUE header. Null media types are dropped with their order kept,
     * and an empty or all-null array leaves mtypes null.
     */
    public Ged125MicroappPlayContinue(int dialogueId,
				      int sendSeqNo,
				      long invokeId,
				      boolean toBeContinued,
				      Ged125MediaType[] mtypes)
    {
        super(new Ged125ServiceControlMessageHeader
              (MICROAPP_PLAY_CONTINUE,
               dialogueId, sendSeqNo),
	      invokeId);
        this.toBeContinued = toBeContinued;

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
    }

    /**
     * A missing tobecontinued key means false, while missing dialogueid, sendseqno or invokeid
     * values make the parse calls throw NumberFormatException.
     */
    public Ged125MicroappPlayContinue(Hashtable paramTable)
    {
        this(Integer.parseInt((String)paramTable.get("dialogueid")),
             Integer.parseInt((String)paramTable.get("sendseqno")),
             Long.parseLong((String)paramTable.get("invokeid")),
	     paramTable.containsKey("tobecontinued") ? Boolean.valueOf(
		       (String)paramTable.get("tobecontinued")).
		        booleanValue() : false,
             genMediaTypes(paramTable));
    }

    /**
     * Writes the flag after the superclass fields and before the media specifiers, the order in
     * which the stream constructor reads them back.
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException
    {
        super.writeMSG(out);
        out.writeBOOL(this.toBeContinued);
        if(this.mtypes != null) {
            for(int ii = 0; ii < this.mtypes.length; ++ii) {
                out.writeMFIELD(new Ged125MediaSpecifier(this.mtypes[ii]));
            }
        }
    }

    public long getInvokeId()
    {
        return(this.invokeId);
    }

    public Iterator mtypes()
    {
        return(new ArrayIterator(this.mtypes));
    }

    public String paramString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        buf.append(",toBeContinued=").append(this.toBeContinued);
        if(this.mtypes != null) {
            for(int i = 0; i < this.mtypes.length; ++ i) {
                buf.append(",mtype=[").append(this.mtypes[i]).append("]");
            }
        }
        return(buf.toString());
    }
}
