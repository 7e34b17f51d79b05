package com.cisco.ged125.io;

import com.cisco.io.IndentingPrintWriter;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.sun.jndi.toolkit.chars.HexDumpEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.Date;
import java.util.TimeZone;

/**
 * An interface to encode GED-125 messages.
 */
public class Ged125OutputStream extends DataOutputStream
  implements Ged125MessageConstants, LogLevels, Ged125Mnemonics
{
  /**
   * One shared counter lets the two shorter constructors pass a non-null perfCounters, which
   * writeMSG calls without a check.
   */
  private final static Ged125PerfMsgCounter NULL_PERF_COUNTERS = new NullPerfMsgCounter();

  /**
   * May be null; every use below tests it first.
   */
  private final Log log;
  private final Ged125PerfMsgCounter perfCounters;

  public Ged125OutputStream(OutputStream out)
  {
    this(out, null, NULL_PERF_COUNTERS);
  }

  public Ged125OutputStream(OutputStream out, Log log)
  {
    this(out, log, NULL_PERF_COUNTERS);
  }

  public Ged125OutputStream(OutputStream out, 
                            Log log,
                            Ged125PerfMsgCounter perfCounters)
  {
    super(out);
    this.log = log;
    this.perfCounters = perfCounters;
  }

  /**
   * Copied into every nested stream this class creates, so message and field encoders see the
   * caller's version.
   */
  private int version = 3;

  /**
   * Sets the encode version.
   * @param version the encode version. The default value is 3.
   */
  public void setVersion(int version) {
    this.version = version;
  }

  /**
   * Returns the encode version.
   * @return the encode version.
   */
  public final int getVersion() {
    return(version);
  }

  // internal data types

  /**
   * Writes a CHAR data type.
   */
  public synchronized void writeCHAR(byte c)
    throws IOException
  {
    super.writeByte(c);
  }

  /**
   * Writes an UCHAR data type.
   */
  public synchronized void writeUCHAR(short uc)
    throws IOException
  {
    // DataOutputStream.write keeps only the low 8 bits, e.g. 0x1ff writes 0xff.
    super.write(uc);
  }

  /**
   * Writes an SHORT data type.
   */
  public synchronized void writeSHORT(short s)
    throws IOException
  {
    super.writeShort(s);
  }

  /**
   * Writes an USHORT data type.
   */
  public synchronized void writeUSHORT(int us)
    throws IOException
  {
    // Big-endian, high byte first; bits above 16 are dropped, e.g. 0x12345 writes 0x23 0x45.
    super.write((us>>>8)&0xff);
    super.write((us>>>0)&0xff);
  }

  /**
   * Writes an INT data type.
   */
  public synchronized void writeINT(int i)
    throws IOException
  {
    super.writeInt(i);
  }

  /**
   * Writes an UINT data type.
   */
  public synchronized void writeUINT(int ui)
    throws IOException
  {
    writeUINT_L(ui);
  }

  /**
   * Writes an UINT data type.
   */
  public synchronized void writeUINT_L(long ui)
    throws IOException
  {
    // Writes the low 32 bits big-endian. An int passed through writeUINT is sign-extended first,
    // but only its own four bytes reach the stream, e.g. -1 writes ff ff ff ff.
    super.write((int)(ui>>>24)&0xff);
    super.write((int)(ui>>>16)&0xff);
    super.write((int)(ui>>>8)&0xff);
    super.write((int)(ui>>>0)&0xff);
  }

  /**
   * Writes an BOOL data type.
   */
  public synchronized void writeBOOL(boolean b)
    throws IOException
  {
    // A BOOL takes 4 bytes on the wire, not one.
    writeINT(b ? 1 : 0);
  }

  /**
   * Writes an Date as a TIME data type.
   */
  public synchronized void writeTIME(Date t)
    throws IOException
  {
    // Seconds since the epoch, truncated, e.g. 1500 ms writes 1.
    writeUINT((int)(t.getTime()/1000));
  }

  /**
   * Writes an TimeZone as a TZ data type.
   */
  public synchronized void writeTZ(TimeZone tz)
    throws IOException
  {
    // Raw offset in seconds, without daylight saving, e.g. UTC+1 gives 3600000 ms and writes 3600.
    writeINT(tz.getRawOffset()/1000);
  }

  // message header

  /**
   * Writes a message header.
   */
  public synchronized void writeMHDR(Ged125MessageHeader mhdr)
    throws IOException
  {
    // Always 8 bytes: length, then type. writeMSG relies on this for its header buffer size and
    // byte count.
    writeUINT(mhdr.length);
    writeUINT(mhdr.type);
  }

  // service control message header

  /**
   * Writes a service control message header.
   */
  public synchronized void writeSCHDR(Ged125ServiceControlMessageHeader schdr)
    throws IOException
  {
    writeUINT(schdr.subtype);
    writeUINT(schdr.dialogueId);
    writeUINT(schdr.sendSeqNo);
  }

  // string data type

  /**
   * Writes a string data type.
   */
  public synchronized void writeSTRING(String s)
    throws IOException
  {
    // One byte per char, with no length or terminator written here. Chars above 0xff throw
    // ProtocolException, possibly after earlier chars are already written.
    int len = s.length();
    for (int i=0; i<len; i++) {
      char c = s.charAt(i);
      if ((c<0) || (c>0xff))
        throw new ProtocolException("invalid ASCII character: "+String.valueOf(new char[]{c}));
      writeUCHAR((short)c);
    }
  }

  // unspecified raw bytes

  /**
   * Writes a raw <code>byte</code> array.
   */
  public synchronized void writeUNSPEC(byte[] u)
    throws IOException
  {
    int len = u.length;
    for (int i=0; i<len; i++)
      writeByte(u[i]);
  }

  // media type

  /**
   * Writes a media type.
   */
  public synchronized void writeMTYPE(Ged125MediaType mtype)
    throws IOException
  {
    // A null media type writes nothing. Otherwise the protocol byte comes first, then the type's
    // own encoding.
    if (mtype != null) {
      writeUCHAR((short)mtype.protocol);
      mtype.writeMTYPE(this);
    }
  }

  // message field

  /**
   * Writes a message field.
   */
  public synchronized void writeMFIELD(Ged125MessageField mfield)
    throws IOException
  {
    // Layout is tag byte, length byte, body. A null field writes nothing.
    if (mfield != null) {
      writeUCHAR(mfield.tag);
      // The body is encoded into a buffer first because its length byte must precede it.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Ged125OutputStream out = new Ged125OutputStream(baos, log);
      out.setVersion(this.version);
      mfield.writeMFIELD(out);
      try { out.close(); }
      catch ( IOException ex ) {}
      // The length is a single byte, so bodies over 255 bytes throw ProtocolException.
      if (baos.size() > 255)
        throw new ProtocolException("message field size overflow: "+
                                    baos.size());
      writeUCHAR((short)baos.size());
      baos.writeTo(this);
    }
  }

  // message

  /**
   * Writes a message.
   */
  public synchronized void writeMSG(Ged125Message msg)
    throws IOException
  {
    // Synchronized, so the header and body of one message are never interleaved with another
    // message's bytes from the same stream.
    if ((log != null) && log.isEnabled(DEBUG)) {
      log.debug("SENDING_MSG", new Object[] { msg });
    }

    Ged125MessageHeader mhdr = msg.mhdr;

    if ((log != null) && log.isEnabled(XDEBUG)) {
      IndentingPrintWriter writer = log.debugWriter(XDEBUG);
      synchronized ( writer ) {
        writer.println("encoding...");
        writer.increaseIndent();
        try {
          writer.println("<- "+mhdr);
          if (mhdr.type == SERVICE_CONTROL)
            // service control event header
            writer.println("<- "+((Ged125ServiceControlMessage)msg).schdr);
          writer.println("<- "+msg);
        } finally { writer.decreaseIndent(); }
      }
    }

    // The body is buffered because the header's length must equal the real body size, which is
    // only known after encoding.
    ByteArrayOutputStream baos =
      new ByteArrayOutputStream((mhdr.length >= 0) ? mhdr.length : 32);
    Ged125OutputStream out = new Ged125OutputStream(baos, this.log);
    out.setVersion(this.version);
    // write the event header if the message is a service control message
    if (mhdr.type == SERVICE_CONTROL)
      out.writeSCHDR(((Ged125ServiceControlMessage)msg).schdr);
    // write the message
    msg.writeMSG(out);
    try { out.close(); }
    catch ( IOException ex ) {}
    // check if we need to update the message header
    if (baos.size() != mhdr.length) {
      // The header length is replaced by the measured size, so a stale or negative length set at
      // construction is corrected here. The length counts the body only, including any SCHDR, not
      // the 8 header bytes.
      mhdr = new Ged125MessageHeader(baos.size(), mhdr.type);
      if ((log != null) && log.isEnabled(XDEBUG)) {
        IndentingPrintWriter writer = log.debugWriter(XDEBUG);
        synchronized ( writer ) {
          writer.increaseIndent();
          try {
            writer.println("<- "+mhdr);
          } finally { writer.decreaseIndent(); }
        }
      }
    }

    ByteArrayOutputStream hbaos = new ByteArrayOutputStream(8);
    out = new Ged125OutputStream(hbaos, this.log);
    out.setVersion(this.version);
    out.writeMHDR(mhdr); // write the message header bytes
    try { out.close(); }
    catch ( IOException ex ) {}

    if ((log != null) && log.isEnabled(XDEBUG)) {
      String hbuf = new HexDumpEncoder().encodeBuffer(hbaos.toByteArray());
      String buf = new HexDumpEncoder().encodeBuffer(baos.toByteArray());
      IndentingPrintWriter writer = log.debugWriter(XDEBUG);
      synchronized ( writer ) {
        writer.println("writing...");
        try {
          writer.increaseIndent();
          try {
            writer.hang("MHDR:   ");
            writer.println(hbuf);
          } finally { writer.decreaseIndent(); }
          try {
            writer.hang("MDATA:  ");
            writer.println(buf);
            writer.flush();
          } finally { writer.decreaseIndent(); }
        } finally { writer.decreaseIndent(); }
      }
    }

    // write the message header
    hbaos.writeTo(this);
    // Header and body bytes are counted separately: 8 for the header, plus the corrected body
    // length.
    perfCounters.bytesSent(8);
    // write the message data
    baos.writeTo(this);
    perfCounters.bytesSent(mhdr.length);
    perfCounters.sent(msg);
    // Flushed after every message so it is not held in a buffer.
    flush();
  }
}
