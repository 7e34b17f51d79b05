/*
 * Builds and encodes the Cancel message, which adds one unsigned long request ID after the service
 * control invoke header. It is either decoded from a stream or built from dialogue ID, send
 * sequence number, invoke ID and request ID.
 */
package com.cisco.ged125.io;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The Cancel GED-125 message.
 *   
 */
public class Ged125Cancel extends Ged125ServiceControlInvokeMessage {
    
    /**
     * The original request ID.
     */
    public final long requestId;
    
    Ged125Cancel() {
        requestId = -1;
    }
    
    Ged125Cancel(
        Ged125MessageHeader mhdr
      , Ged125ServiceControlMessageHeader schdr
      , Ged125InputStream in)
    	throws IOException
    {
        super(mhdr,schdr,in);
        // Read after the superclass has consumed the headers and invoke ID, matching the order in
        // which writeMSG writes them.
        requestId = in.readUINT_L();
    }
    
    public Ged125Cancel(
        int dialogueID
      , int sendSeqNo
      , long invokeID
      , long requestId)
    {
        super(new Ged125ServiceControlMessageHeader(CANCEL,
						    dialogueID,sendSeqNo),
	      invokeID);
        // Accepts 0 through UINT_MAX_L so the value fits the unsigned long wire field.
        if (requestId < 0 || requestId > UINT_MAX_L)
            throw new IllegalArgumentException("invalid request ID: " + requestId);
        this.requestId = requestId;
    }

    public Ged125Cancel(Hashtable params) {
	// Expects lower-case string keys; a missing key passes null to parseInt or parseLong, which
	// throws NumberFormatException.
	this(Integer.parseInt((String)params.get("dialogueid")),
	     Integer.parseInt((String)params.get("sendseqno")),
	     Long   .parseLong((String)params.get("invokeid")),
	     Long   .parseLong((String)params.get("requestid")));
    }

    /**
     * Outputs this message to the specified output stream.
     * 
     * @param out
     *            the output stream
     * @throws IOException
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
	// Superclass fields go first so the request ID lands last, where the stream constructor reads
	// it.
	super.writeMSG(out);
	out.writeUINT_L(requestId);
    }

    public String paramString() {
        return super.paramString() + ",requestId=" + requestId;
    }
}
