/*
 * Adds the invoke ID that links a service control request to its result. The parser constructor
 * reads it right after the headers, and writeMSG writes it right after the superclass output, so
 * subclasses read and write their own content after it. A result can copy the ID from the request
 * it answers, while a new message takes an explicit value checked against the allowed range.
 */
package com.cisco.ged125.io;

import java.io.IOException;

/**
 * A GED-125 message with an InvokeId component.
 */
public abstract class Ged125ServiceControlInvokeMessage extends Ged125ServiceControlMessage {

    /*=========================================================================
       InvokeId component
      =========================================================================*/

    public final long invokeId;

    /*=========================================================================
       GED message bootstrap information
      =========================================================================*/

    // bootstrap constructor
    Ged125ServiceControlInvokeMessage() {
        super();
        // -1 lies outside the range the checked constructor accepts, which marks an instance that
        // is not a real message.
        this.invokeId = -1;
    }

    /*=========================================================================
       Message parser constructor
      =========================================================================*/

    Ged125ServiceControlInvokeMessage(Ged125MessageHeader mhdr,
                                      Ged125ServiceControlMessageHeader schdr,
                                      Ged125InputStream in)
        throws IOException {
        super(mhdr, schdr);
        // Read as the first item after the headers, and subclasses continue reading from here.
        this.invokeId = in.readUINT_L();
    }

    /*=========================================================================
       Response/result message constructor
      =========================================================================*/

    Ged125ServiceControlInvokeMessage(Ged125ServiceControlMessageHeader schdr,
                                      Ged125ServiceControlInvokeMessage msg) {
        super(schdr);
        // A result needs a request to take its invoke ID from.
        if (msg == null) {
            throw new IllegalArgumentException("invalid null service control invoke message");
        }
        this.invokeId = msg.invokeId;
    }

    /*=========================================================================
       Message constructor
      =========================================================================*/

    Ged125ServiceControlInvokeMessage(Ged125ServiceControlMessageHeader schdr,
                                      long invokeId) {
        super(schdr);
        // Accepts 0 through UINT_MAX_L inclusive, so -1 or UINT_MAX_L + 1 throws.
        if (invokeId < 0 || invokeId > UINT_MAX_L) {
            throw new IllegalArgumentException("invalid invoke ID: " + invokeId);
        }
        this.invokeId = invokeId;
    }

    /*=========================================================================
       MSG methods
      =========================================================================*/

    @Override
    protected void writeMSG(Ged125OutputStream out) throws IOException {
        super.writeMSG(out);
        // Written after the superclass output, mirroring the parser's read order.
        out.writeUINT_L(this.invokeId);
    }
    
    /*=========================================================================
       String formatting methods
      =========================================================================*/

    @Override
    public String paramString() {
        // Always appends the invoke ID, even the bootstrap value -1.
        return super.paramString() + ",invokedId=" + this.invokeId;
    }
}
