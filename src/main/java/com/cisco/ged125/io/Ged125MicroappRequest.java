/*
 * Abstract base for microapp requests whose three constructors only forward to the service control
 * invoke message: empty, parsed from a stream, or built from a header and invoke id.
 */
package com.cisco.ged125.io;

import java.io.IOException;

public abstract class Ged125MicroappRequest
    extends Ged125ServiceControlInvokeMessage
{
    Ged125MicroappRequest() { super(); }

    Ged125MicroappRequest(Ged125MessageHeader mhdr,
        	          Ged125ServiceControlMessageHeader schdr,
		          Ged125InputStream in) throws IOException
    { super(mhdr, schdr, in); }

    Ged125MicroappRequest(Ged125ServiceControlMessageHeader schdr,
		          long invokeId)
    { super(schdr, invokeId); }
}
