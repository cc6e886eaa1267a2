/*
 * Represents a PDF name as a value object shared through a cache: fromString returns one instance
 * per distinct string, created on first request under a lock. Equality and hash code follow the
 * name text, so two instances with the same text compare equal. toStream writes the name and, when
 * the writer holds a reference for it, wraps it as an indirect object definition.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

@AtalaInternal
public class MLPdfName implements StreamSerializable {
   /**
    * Keyed by name text; entries are never removed, so every name seen stays cached for the life
    * of the class.
    */
   static HashMap<String, MLPdfName> cache;
   /**
    * Guards the cache; it is created in the static block before any fromString call can run.
    */
   static Object lock;
   private String name;

   private MLPdfName(String n) {
      this.setName(n);
   }

   public void toStream(ObjectReference r, PdfDocumentWriter writer) {
      try {
         if(writer.hasReference(this)) {
            // The writer's own reference replaces the one passed in, so the definition carries
            // this object's number.
            r = writer.getReference(this);
            ObjectSerializer.writeReferenceDefinitionBegin(this, r, writer);
         }

         ObjectSerializer.writeName(this.getName(), r, writer);
         if(writer.hasReference(this)) {
            ObjectSerializer.writeReferenceDefinitionEnd(this, r, writer);
         }

      } catch (IOException ex) {
         // The message joins the name and the cause's message with the two strings set up in the
         // static block.
         throw new PdfException(strings[0] + this.toString() + strings[1] + ex.getMessage());
      }
   }

   public String toString() {
      return this.getName();
   }

   public final String getName() {
      return this.name;
   }

   private final void setName(String value) {
      this.name = value;
   }

   public int hashCode() {
      return this.name.hashCode();
   }

   public boolean equals(Object o) {
      if(o == null) {
         return false;
      }

      if(!(o instanceof MLPdfName)) {
         return false;
      }

      MLPdfName n = (MLPdfName)o;
      return this.getName().equals(n.getName());
   }

   public static MLPdfName fromString(String name) {
      synchronized(lock) {
         MLPdfName n = cache.get(name);
         if(n == null) {
            n = new MLPdfName(name);
            cache.put(name, n);
         }
         return n;
      }
   }

   private static final String[] strings;

   static {
      String[] masked = {"", ""};
      strings = new String[masked.length];
      for(int i = 0; i < masked.length; ++i) {
         strings[i] = decode(masked[i]);
      }
      // These run after strings is filled, and fromString needs both to exist before its first
      // call.
      lock = new Object();
      cache = new HashMap<>();
   }

   // literal strings are kept XOR-masked and unmasked once at class load
   private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         int key;
         // The key cycles with the character index modulo 5.
         switch(i % 5) {
         case 0:
            key = 90;
            break;
         case 1:
            key = 113;
            break;
         case 2:
            key = 17;
            break;
         case 3:
            key = 116;
            break;
         default:
            key = 118;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

}
