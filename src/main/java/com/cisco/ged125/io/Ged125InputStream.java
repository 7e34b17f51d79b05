/*
 * Decodes GED-125 wire types from the wrapped stream: big-endian signed and unsigned integers,
 * booleans, times, time zones, message headers, byte strings, media types, message fields and
 * whole messages. readMSG reads an 8-byte header, then exactly the body length it declares, and
 * decodes the body through a new Ged125InputStream over a byte array, so constructors of fields
 * and messages can never read past their own message. The concrete message, field and media
 * classes come from CLASSES tables and are built by reflection, each given the header(s) and that
 * nested stream. Every public read is synchronized on this stream, so one thread decodes a whole
 * message without interleaving.
 */
package com.cisco.ged125.io;

import com.cisco.io.IndentingPrintWriter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.sun.jndi.toolkit.chars.HexDumpEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Ged125InputStream extends the <code>DataInputStream</code> class
 * to provide methods for decoding the GED-125 data types.
 *
 * @see java.io.DataInputStream
 */
public class Ged125InputStream
extends DataInputStream
implements Ged125MessageConstants, LogLevels, Ged125Mnemonics {
    
    /**
     * Shared no-op counter, so the first two constructors never leave perfCounters null and
     * readMSG can call it without a check.
     */
    private static final Ged125PerfMsgCounter
        NULL_PERF_COUNTERS = new NullPerfMsgCounter();
    
    /**
     * May be null; every use below is guarded by a null check.
     */
    private final Log log;
    private final Ged125PerfMsgCounter perfCounters;
    /**
     * Nested streams made by readMTYPE, readMFIELD and readMSG use this constructor chain with
     * only the log, so they count nothing.
     */
    public Ged125InputStream(InputStream in) {
        this(in, null,NULL_PERF_COUNTERS);
    }
    public Ged125InputStream(InputStream in, Log log) {
        this(in, log, NULL_PERF_COUNTERS);
    }
    
    public Ged125InputStream(InputStream in, Log log,Ged125PerfMsgCounter perfCounters) {
        super(in);
        this.log = log;
        this.perfCounters = perfCounters;
    }
    
    public synchronized byte readCHAR() throws IOException {
        return super.readByte();
    }
    
    /**
     * read() returns -1 at end of stream, so a negative value means no byte was there; otherwise
     * the result is in 0..255.
     */
    public synchronized short readUCHAR() throws IOException {
        int ch = super.read();
        if(ch < 0) throw new EOFException();
        return (short) ch;
    }
    
    public synchronized short readSHORT() throws IOException {
        return super.readShort();
    }
    
    /**
     * Two bytes, big-endian and unsigned: 0x01 0x02 gives 258, and 0xFF 0xFF gives 65535 rather
     * than -1. The OR of the two bytes is negative only if either read hit end of stream.
     */
    public synchronized int readUSHORT() throws IOException {
        int ch1 = super.read();
        int ch2 = super.read();
        if ((ch1 | ch2) < 0) throw new EOFException();
        return (ch1 << 8) + (ch2 << 0);
    }
    
    public synchronized int readINT() throws IOException {
        return super.readInt();
    }
    
    /**
     * A value above UINT_MAX is accepted only when it equals UINT_MAX_L; that value is then
     * narrowed by the int cast, which keeps only its low 32 bits. Any other larger value is
     * rejected as an invalid object, not silently wrapped.
     */
    public synchronized int readUINT() throws IOException {
        long ui = readUINT_L();
        if (ui == UINT_MAX_L || ui <= UINT_MAX)
            return (int) ui;
        throw new Ged125InvalidObjectException(
        "unsigned value exceeds supported maximum value: " + ui);
    }
    
    /**
     * Reads straight from the wrapped stream and widens each byte to long before shifting, so a
     * first byte of 0xFF yields 4278190080 instead of a negative int.
     */
    public synchronized long readUINT_L() throws IOException {
        InputStream in = this.in;
        long ch1 = in.read();
        long ch2 = in.read();
        long ch3 = in.read();
        long ch4 = in.read();
        if ((ch1 | ch2 | ch3 | ch4) < 0) throw new EOFException();
        return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
    }
    
    /**
     * A GED-125 BOOL is a 4-byte INT; any non-zero value is true.
     */
    public synchronized boolean readBOOL() throws IOException {
        return readINT() != 0;
    }
    
    /**
     * The wire value is seconds since the epoch and goes through readUINT's limit; 60 becomes a
     * Date of 60000 ms.
     */
    public synchronized Date readTIME() throws IOException {
        return new Date(((long) readUINT()) * 1000L);
    }
    
    /**
     * The wire value is an offset in seconds, scaled to milliseconds in int arithmetic: 3600 gives
     * a raw offset of 3600000 with no daylight rules.
     */
    public synchronized TimeZone readTZ() throws IOException {
        return new SimpleTimeZone(readINT() * 1000, "GED-125");
    }
    
    /**
     * Two UINTs feed the header constructor; an IllegalArgumentException it throws is rewrapped so
     * callers only ever see an IOException subtype.
     */
    public synchronized Ged125MessageHeader readMHDR() throws IOException {
        try {
            return new Ged125MessageHeader(readUINT(), readUINT());
        } catch(IllegalArgumentException e) {
            throw new Ged125InvalidObjectException(e.getMessage(), e);
        }
    }
    
    /**
     * Same as readMHDR but with three UINTs, the service control sub-header.
     */
    public synchronized Ged125ServiceControlMessageHeader readSCHDR() throws IOException {
        try {
            return new Ged125ServiceControlMessageHeader(readUINT(), readUINT(), readUINT());
        } catch(IllegalArgumentException e) {
            throw new Ged125InvalidObjectException(e.getMessage(), e);
        }
    }
    
    /**
     * Reads length bytes and maps each one to the char of the same value 0..255; a length of 0
     * gives an empty string.
     */
    public synchronized String readSTRING(short length) throws IOException {
        final int len = length;
        char[] str = new char[len];
        for(int i = 0;i < len;++i) str[i] = (char) readUCHAR();
        return new String(str);
    }
    
    /**
     * Returns length raw bytes unchanged; end of stream before length bytes throws EOFException.
     */
    public synchronized byte[] readUNSPEC(int length) throws IOException {
        final int len = length;
        byte[] b = new byte[len];
        for(int i = 0;i < len;++i) b[i] = readByte();
        return b;
    }
    
    /**
     * length covers the protocol byte plus its payload; the whole block is read first so the media
     * constructor can only consume those bytes.
     */
    public synchronized Ged125MediaType readMTYPE(short length) throws IOException {
        byte[] buffer = new byte[length];
        readFully(buffer);
        Ged125InputStream in = new Ged125InputStream(
        new ByteArrayInputStream(buffer),log);
        char protocol = (char) in.readUCHAR();
        Class clazz = Ged125MediaType.CLASSES.get(protocol);
        // The protocol byte is already read, so the constructor gets the payload length: a block
        // of 10 bytes leaves 9.
        --length;
        if(clazz == null) {
            InvalidObjectException e = new Ged125InvalidObjectException(
            "no definition for media protocol: " + protocol);
            if(log != null) {
                log.log(
                "INVALID_MEDIA_PROTOCOL",
                new Object[] {String.valueOf(protocol),e}
                );
            }
            throw e;
        }
        // The class must declare a constructor matching Ged125MediaType.CTOR_PARAMS (char, short,
        // Ged125InputStream).
        try {
            return (Ged125MediaType)
            clazz
            .getDeclaredConstructor(Ged125MediaType.CTOR_PARAMS)
            .newInstance(protocol, length, in);
        } catch(InvocationTargetException e) {
            // An exception thrown inside the constructor arrives wrapped; Exceptions are logged
            // and turned into an invalid object, while Errors are rethrown as they are.
            Throwable t = e.getTargetException();
            if(t instanceof Exception) {
                if(log != null) {
                    log.log(
                    "INVALID_MEDIA_PROTOCOL",
                    new Object[] {String.valueOf(protocol),t}
                    );
                }
                throw new Ged125InvalidObjectException(
                "invalid definition for media protocol: " + protocol,
                t
                );
            } else {
                throw (Error) t;
            }
        } catch(Exception e) {
            if(log != null) {
                log.log(
                "INVALID_MEDIA_PROTOCOL",
                new Object[] {String.valueOf(protocol),e}
                );
            }
            throw new Ged125InvalidObjectException(
            "invalid definition for media protocol: " + protocol,
            e
            );
        }
    }
    
    /**
     * A field is a one-byte unsigned tag, a one-byte unsigned length and then that many body
     * bytes, so a field body is at most 255 bytes.
     */
    public synchronized Ged125MessageField readMFIELD() throws IOException {
        short tag = readUCHAR();
        short length = readUCHAR();
        byte[] buffer = new byte[length];
        readFully(buffer);
        Ged125InputStream in = new Ged125InputStream(
        new ByteArrayInputStream(buffer),log);
        // An unknown tag is logged under its mnemonic name and numeric value, then rejected.
        Class clazz = Ged125MessageField.CLASSES.get(tag);
        if(clazz == null) {
            String tagname = TAG.toString(tag);
            InvalidObjectException e = new Ged125InvalidObjectException(
            "no definition for message field of type: " + tagname);
            if(log != null) {
                log.log(
                "INVALID_MSG_FIELD",
                new Object[] {tagname,Integer.valueOf(tag),e}
                );
            }
            throw e;
        }
        try {
            // The field class must declare a constructor matching Ged125MessageField.CTOR_PARAMS
            // (short tag, short length, stream).
            return (Ged125MessageField)
            clazz
            .getDeclaredConstructor(Ged125MessageField.CTOR_PARAMS)
            .newInstance(tag, length, in);
        } catch(InvocationTargetException e) {
            Throwable t = e.getTargetException();
            if(t instanceof Exception) {
                String tagname = TAG.toString(tag);
                if(log != null) {
                    log.log(
                    "INVALID_MSG_FIELD",
                    new Object[] {tagname,Integer.valueOf(tag),t}
                    );
                }
                throw new Ged125InvalidObjectException(
                "invalid definition for message field of type: " + tagname,
                t
                );
            } else {
                throw (Error) t;
            }
        } catch(Exception e) {
            String tagname = TAG.toString(tag);
            if(log != null) {
                log.log(
                "INVALID_MSG_FIELD",
                new Object[] {tagname,Integer.valueOf(tag),e}
                );
            }
            throw new Ged125InvalidObjectException(
            "invalid definition for message field of type: " + tagname,
            e
            );
        }
    }
    
    /**
     * Lengths up to 8192 are read in one readFully. Larger ones are read in chunks of at most 8192
     * bytes and collected, so memory grows only as data arrives: 20000 takes reads of at most
     * 8192, 8192 and 3616 bytes. A negative length throws NegativeArraySizeException.
     */
    private byte[] readBytes(int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 8192)];
        if(chunk.length == length) {
            readFully(chunk);
            return chunk;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while(remaining > 0) {
            // read may return fewer bytes than asked, so remaining is reduced by the actual count
            // n.
            int n = read(chunk, 0, Math.min(chunk.length, remaining));
            if(n < 0) throw new EOFException();
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
    
    /**
     * Reads one complete message, or throws; perfCounters sees the bytes received and then either
     * the decoded message or invalid for the header and body.
     */
    public synchronized Ged125Message readMSG() throws IOException {

        // This local shadows the inherited in field; the body below is still read through this
        // object, which reads the wrapped stream.
        Ged125InputStream in;
        // The message header is two 4-byte UINTs, hence 8 bytes.
        byte[] hbuffer = new byte[8];
        Ged125MessageHeader mhdr= null;
        byte[] buffer = null;
	 try{
		readFully(hbuffer);
	 }catch(Exception ex){
	 	if (log!=null) log.debug("Header of message,hbuffer is invalid. Received Exception :",ex);
		throw ex;
	 }
        
        perfCounters.bytesReceived(8);
        in = new Ged125InputStream(new ByteArrayInputStream(hbuffer),log);
        // A header the constructor rejects ends the read with a plain IOException; the cause is
        // only logged at debug.
        try{
        	mhdr = in.readMHDR();
        }catch(Ged125InvalidObjectException e){
        	if (log!=null) log.debug("Header of message,mhdr is invalid",e);

			try {
				in.close();
			}catch(IOException ioe) {
				if (log!=null) log.debug("Error occured while closing the Ged125 Input Stream",ioe);
			}
        	throw new IOException("Invalid Header");
        }
	 try{
		// mhdr.length is the body length that follows the header, and exactly that many bytes are
		// taken from the wrapped stream.
		buffer = readBytes(mhdr.length);
	 }catch(Exception ex){
	 	if (log!=null) log.debug("Header of message,buffer is invalid",ex);
		throw ex;
	 }
            
            perfCounters.bytesReceived(mhdr.length);
            
            // Hex dumps of header and body are built only when XDEBUG is on, because encoding
            // costs time on every message.
            if(log != null && log.isEnabled(XDEBUG)) {
                String hbuf = (new HexDumpEncoder()).encodeBuffer(hbuffer);
                String buf = (new HexDumpEncoder()).encodeBuffer(buffer);
                IndentingPrintWriter writer = log.debugWriter(XDEBUG);
                // Locking the shared writer keeps this message's dump lines together when several
                // streams log at once.
                synchronized(writer) {
                    writer.println("reading...");
                    try {
                        writer.increaseIndent();
                        try {
                            writer.hang("MHDR:   ");
                            writer.println(hbuf);
                        } finally {
                            writer.decreaseIndent();
                        }
                        try {
                            writer.hang("MDATA:  ");
                            writer.println(buf);
                            writer.flush();
                        } finally {
                            writer.decreaseIndent();
                        }
                    } finally {
                        writer.decreaseIndent();
                    }
                }
            }
            in =
            new Ged125InputStream(new ByteArrayInputStream(buffer),log);
            Ged125ServiceControlMessageHeader schdr = null;
            Class clazz = null;
            // service control messages carry a sub-header selecting the concrete class
            if(mhdr.type == SERVICE_CONTROL) {
                // The sub-header is read from the front of the body, so the message constructor
                // receives the stream positioned after it.
                schdr = in.readSCHDR();
                clazz =
                Ged125Message.CLASSES.get(mhdr.type,schdr.subtype);
            } else {
                clazz = Ged125Message.CLASSES.get(mhdr.type);
            }
            // Before rejecting, the type, or the subtype for a service control message, is logged
            // and the raw header and body go to the counters.
            if(clazz == null) {
                InvalidObjectException e = new Ged125InvalidObjectException(
                "no definition for message of type: " + (
                mhdr.type == SERVICE_CONTROL
                ? schdr.subtypeString() : mhdr.typeString()
                ));
                if(log != null) {
                    log.log(
                    "INVALID_MSG",
                    new Object[] {mhdr.type==SERVICE_CONTROL?schdr.subtypeString():mhdr.typeString(),e}
                    );
                }
                perfCounters.invalid(mhdr,buffer);
                throw e;
            }
            try {
                Ged125Message msg = null;
                // The two message families have different constructors: service control messages
                // also take the sub-header, matching Ged125ServiceControlMessage.CTOR_PARAMS.
                if(mhdr.type == SERVICE_CONTROL) {
                    msg = (Ged125Message) clazz
                    .getDeclaredConstructor(
                    Ged125ServiceControlMessage.CTOR_PARAMS
                    )
                    .newInstance(mhdr, schdr, in);
                } else {
                    msg = (Ged125Message) clazz
                    .getDeclaredConstructor(Ged125Message.CTOR_PARAMS)
                    .newInstance(mhdr, in);
                }
                if(log != null && log.isEnabled(XDEBUG)) {
                    IndentingPrintWriter writer = log.debugWriter(XDEBUG);
                    synchronized(writer) {
                        writer.println("decoding...");
                        writer.increaseIndent();
                        try {
                            writer.println("-> " + mhdr);
                            if(schdr != null) writer.println("-> " + schdr);
                            writer.println("-> " + msg);
                        } finally {
                            writer.decreaseIndent();
                        }
                    }
                }
                perfCounters.received(msg);
                if(log != null && log.isEnabled(DEBUG)) {
                    log.debug("MSG_RECEIVED",new Object[]{msg});
                }
                return msg;
            } catch(InvocationTargetException e) {
                // As in readMFIELD, Exceptions from the constructor become an invalid object and
                // Errors are rethrown, but both are first reported as invalid to the counters.
                Throwable t = e.getTargetException();
                if(t instanceof Exception) {
                    if(log != null) {
                        log.log(
                        "INVALID_MSG",
                        new Object[] {
                            mhdr.type == SERVICE_CONTROL
                            ? schdr.subtypeString() : mhdr.typeString()
                            ,t
                        }
                        );
                    }
                    perfCounters.invalid(mhdr,buffer);
                    throw new Ged125InvalidObjectException(
                    "invalid definition for message of type: " + (
                    mhdr.type == SERVICE_CONTROL
                    ? schdr.subtypeString() : mhdr.typeString()
                    ),
                    e
                    );
                } else {
                    perfCounters.invalid(mhdr,buffer);
                    throw (Error) t;
                }
            } catch(Exception e) {
                if(log != null) {
                    log.log(
                    "INVALID_MSG",
                    new Object[] {
                        mhdr.type == SERVICE_CONTROL
                        ? schdr.subtypeString() : mhdr.typeString()
                        ,e
                    }
                    );
                }
                perfCounters.invalid(mhdr,buffer);
                throw new Ged125InvalidObjectException(
                "invalid definition for message of type: " + (
                mhdr.type == SERVICE_CONTROL
                ? schdr.subtypeString() : mhdr.typeString()
                ),
                e
                );
            }
    }
    
}
