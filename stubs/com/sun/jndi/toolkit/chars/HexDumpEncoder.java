/* Replacement for the JDK's former com.sun.jndi.toolkit.chars.HexDumpEncoder (absent from JDK 17), written from the project's calls. */
package com.sun.jndi.toolkit.chars;

/**
 * Formats bytes as a hex dump for logs: per line of 16 bytes a 4-digit offset, the bytes in hex
 * and their printable ASCII ('.' for others).
 */
public class HexDumpEncoder {
    /**
     * null and an empty array give "".
     */
    public String encodeBuffer(byte[] buf) {
        StringBuilder sb = new StringBuilder();
        // A null buffer gives "" here, while the JDK's own encoder, which reads the buffer through
        // a ByteArrayInputStream, throws a NullPointerException.
        if (buf == null) {
            return "";
        }
        for (int off = 0; off < buf.length; off += 16) {
            StringBuilder ascii = new StringBuilder();
            sb.append(String.format("%04X: ", off));
            for (int i = 0; i < 16; i++) {
                if (off + i < buf.length) {
                    int b = buf[off + i] & 0xFF;
                    sb.append(String.format("%02X ", b));
                    ascii.append((b >= 0x20 && b < 0x7F) ? (char) b : '.');
                } else {
                    sb.append("   ");
                }
                if (i == 7) {
                    sb.append("  ");
                }
            }
            sb.append(' ').append(ascii).append('\n');
        }
        return sb.toString();
    }
}
