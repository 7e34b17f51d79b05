package com.cisco.ged125.io;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.util.Hashtable;

/**
 * The CloseReq GED-125 message.
 *   
 */
public class Ged125CloseReq extends Ged125CommunicationsMessage {
    
    /**
     * The log-off status.
     * 
     * @see Ged125MessageConstants#STATUS
     */
    public final int status;
    
    /**
     * The optional diagnostic message for the status code.
     */
    public final String text;

    private final Ged125Text textField;
    
    Ged125CloseReq() {
        // -1 and null mark an instance with no decoded content.
        status = -1;
        text = null;
        textField = null;
    }
    
    Ged125CloseReq(
        Ged125MessageHeader mhdr
      , Ged125InputStream in)
        throws IOException {
        super(mhdr,in);
        // The status comes first. Anything left in the stream is treated as one optional trailing
        // field.
        status = in.readUINT();
        // At most one field is read here, and it must be the diagnostic text.
        if(in.available() > 0) {
            Ged125MessageField mfield = in.readMFIELD();
            switch(mfield.tag) {
                case TEXT:
                    // Tag 1 is expected to decode as Ged125Text. Any other class would fail this
                    // cast.
                    textField = (Ged125Text)mfield;
                    text = textField.value;
                    break;
                default:
                    // Any other tag rejects the whole message rather than being skipped.
                    throw new InvalidObjectException("illegal message field of type: " + mfield.tagString());
            }
        }
        else {
            text = null;
            textField = null;
        }
    }
    
    /**
     * Constructs a CloseReq message with the specified invoke ID, and status
     * code.
     * 
     * @param invokeID
     *            the application-specified invoke ID
     * @param status
     *            the status code
     * @throws IllegalArgumentException
     */
    public Ged125CloseReq(
        long invokeID
      , int status) {
        this(invokeID,status,null);
    }
    
    /**
     * Constructs a CloseReq message with the specified invoke ID, status code, and text.
     * 
     * @param invokeID
     *            the application-specified invoke ID
     * @param status
     *            the status code
     * @param text
     *            the diagnostic text message
     * @throws IllegalArgumentException
     */
    public Ged125CloseReq(
        long invokeID
      , int status
      , String text) {
        // Message type 7.
        super(new Ged125MessageHeader(CLOSE_REQ),invokeID);
        // Only status codes 0, 10 and 11 are accepted for a log-off.
        switch (status) {
  	    case E_NO_ERROR:
        case E_PG_OFFLINE:
        case E_TIMEOUT:
	        this.status = status;
	        break;
	    default:
	        // Only codes 0..37 are looked up in STATUS for the error text. Codes outside that
	        // range are shown as plain numbers.
	        throw new IllegalArgumentException("invalid status code: "
					   + (status < E_FIRST || status
					      > E_LAST
					      ? String.valueOf(status)
					      : Ged125MessageConstants.STATUS
					      .toString(status)));
        }
        this.text = text;
        // With no text, no text field is created, so only the status follows the base fields.
        textField = text != null ? new Ged125Text(text) : null;
    }
    
    public Ged125CloseReq(Hashtable params) {
	// invokeid and status are required. text may be absent, which gives a message without the
	// diagnostic field.
	this(Long.parseLong((String)params.get("invokeid")),
	     Ged125MessageConstants.STATUS
	     .toTagID((String)params.get("status")),
	     (String)params.get("text"));
    }

    /**
     * Outputs this message to the specified output stream.
     * 
     * @param out
     *            the output stream
     * @throws IOException
     */
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
	out.writeUINT(status);
        out.writeMFIELD(textField);
    }
    
    public String paramString() {
        return super.paramString() + ",status=" + Ged125MessageConstants.STATUS.toString(status)
	    + (text == null ? "" : ",text=" + text);
    }
}
