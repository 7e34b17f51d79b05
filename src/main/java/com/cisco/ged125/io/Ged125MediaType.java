package com.cisco.ged125.io;

import java.io.IOException;
import java.util.HashMap;

/**
 * Base for media types selected by a one-byte protocol character; readMTYPE picks the subclass
 * from CLASSES and builds it reflectively with CTOR_PARAMS.
 */
public abstract class Ged125MediaType implements Ged125MessageConstants {

   /**
    * Every subclass that CLASSES can return needs a constructor with exactly these parameters:
    * protocol, payload length and the stream to read from.
    */
   public static final Class[]
      CTOR_PARAMS = new Class[] {char.class,short.class,Ged125InputStream.class};

   public final char protocol;

   Ged125MediaType() {
      super();
      protocol = 0;
   }

   protected Ged125MediaType(char protocol) {
      // Protocols are limited to 0..0xFF, since each is carried in one byte.
      if(protocol < 0 || protocol > 0xFF)
         throw new IllegalArgumentException("invalid media protocol: " + protocol);
      this.protocol = protocol;
   }

   protected void writeMTYPE(Ged125OutputStream out) throws IOException {
   }

   public String toString() {
      return "protocol=" + protocol;
   }

   /**
    * Equality and hash depend only on protocol, so two URL media types with the same protocol
    * letter are equal whatever else they hold.
    */
   public int hashCode() {
      return protocol;
   }

   public boolean equals(Object o) {
      if(o instanceof Ged125MediaType) {
         Ged125MediaType mt = (Ged125MediaType) o;
         return protocol == mt.protocol;
      }
      return false;
   }


   /**
    * Maps protocol characters to media type classes: 'H', 'S', 'F' and 'O' share the URL type, 'T'
    * is text-to-speech, 'D' is data and '\0' the null type.
    */
   public static class CLASSES extends HashMap {
      private static CLASSES instance = new CLASSES();

      private CLASSES() {
         super(12);
         put('H',                          Ged125URLMediaType.class);
         put('S',                          Ged125URLMediaType.class);
         put('F',                          Ged125URLMediaType.class);
         put('O',                          Ged125URLMediaType.class);
         put('T',                          Ged125TTSMediaType.class);
         put('D',                          Ged125DataMediaType.class);
         put('\0',                         Ged125NullMediaType.class);
      }
      /**
       * Boxes the char as a Character so its keys match the lookups in get.
       */
      private void put(char protocol, Class mediaClass) {
         put(Character.valueOf(protocol),mediaClass);
      }
      // unknown protocols fall back to the URL media type
      public static Class get(char protocol) {
         Class clazz = (Class) instance.get(Character.valueOf(protocol));
         return clazz == null ? Ged125URLMediaType.class : clazz;
      }
   }
}
