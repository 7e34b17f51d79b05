/*
 * Base for service control messages, holding a service control header with dialogue ID, sequence
 * number and subtype next to the general message header. Messages built locally share one static
 * general header of type SERVICE_CONTROL, while parsed messages keep the header they were read
 * with. toString prints the subtype followed by paramString, which subclasses extend by appending
 * their own values.
 */
package com.cisco.ged125.io;

/**
 * A GED-125 Service Control message.
 */
public abstract class Ged125ServiceControlMessage extends Ged125Message {

    /*=========================================================================
       GED message bootstrap information
      =========================================================================*/

    public static final Class[] CTOR_PARAMS = {
        Ged125MessageHeader.class,
        Ged125ServiceControlMessageHeader.class,
        Ged125InputStream.class
    };

    /**
     * One shared header for every locally built message; each parsed message keeps its own
     * instead.
     */
    private final static Ged125MessageHeader SC_MHDR = new Ged125MessageHeader(SERVICE_CONTROL);

    /*=========================================================================
       Service control message header (schdr)
      =========================================================================*/

    public final Ged125ServiceControlMessageHeader schdr;

    /*=========================================================================
       GED message bootstrap information
      =========================================================================*/

    // bootstrap constructor
    Ged125ServiceControlMessage() {
        super();
        // Leaves the header null; toString and paramString read schdr, so they need an instance
        // that is not a bootstrap one.
        this.schdr = null;
    }

    /*=========================================================================
       Message constructors
      =========================================================================*/

    Ged125ServiceControlMessage(Ged125ServiceControlMessageHeader schdr) {
        // Outbound path: uses the shared SERVICE_CONTROL header.
        super(SC_MHDR);                
        this.schdr = schdr;
    }

    Ged125ServiceControlMessage(Ged125MessageHeader mhdr,
                                Ged125ServiceControlMessageHeader schdr) {
        // Parser path: keeps the header that was read from the stream.
        super(mhdr);
        this.schdr = schdr;
    }
    
    /*=========================================================================
       String formatting methods
      =========================================================================*/

    @Override
    public String toString() {
        // Prints the subtype name, then the parameter list in square brackets.
        return this.schdr.subtypeString() + "[" + this.paramString() + "]";
    }

    @Override
    public String paramString() {
        StringBuffer buf = new StringBuffer();
        buf.append(super.paramString());
        // -1 marks an unset dialogue ID or sequence number, and such a value is left out of the
        // output.
        if (this.schdr.dialogueId != -1) {
            buf.append(",dialogueId=").append(this.schdr.dialogueId);
        }
        if (this.schdr.sendSeqNo != -1) {
            buf.append(",sendSeqNo=").append(this.schdr.sendSeqNo);
        }
        return buf.toString();
    }
}
