/*
 * Stack-based parser that turns tokens from a content source into PDF objects, pushing plain
 * values on an operand stack and executing procedure objects that work through the stack methods.
 * run processes tokens until a procedure ends the step, either by being terminal or by calling
 * setIsTerminal, or until input runs out. The load methods resolve indirect objects through a
 * cross-reference entry, either from an object stream or by running a nested parser at the entry's
 * offset, and cache the result in the entry. Resource lookups fall back from the given resources
 * to the current page's.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfStackParser {
   ContentStreamSource scanner;
   ObjectResolver procs;
   DocumentReader document;
   PdfPage page;
   ImageInputStream stream;
   boolean terminal;
   /**
    * The last element is the top of the stack.
    */
   private ArrayList<PdfObject> operandStack;
   /**
    * Nesting count of executable procedure bodies; run consults it to choose between pushing and
    * executing procedures.
    */
   int execProcDepth;
   private static final String[] strings;

   static {
      String[] masked = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
      strings = new String[masked.length];
      for(int i = 0; i < masked.length; ++i) {
         strings[i] = decode(masked[i]);
      }
   }

   // literal strings are kept XOR-masked and unmasked once at class load
   private static String decode(String masked) {
      char[] chars = masked.toCharArray();
      for(int i = 0; i < chars.length; ++i) {
         int key;
         switch(i % 5) {
         case 0:
            key = 88;
            break;
         case 1:
            key = 76;
            break;
         case 2:
            key = 33;
            break;
         case 3:
            key = 68;
            break;
         default:
            key = 74;
            break;
         }
         chars[i] = (char)(chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public PdfStackParser(DocumentReader document, ImageInputStream stream) {
      this.procs = ParserContext.getProcs();
      this.document = null;
      this.page = null;
      this.terminal = false;
      this.document = document;
      this.operandStack = new ArrayList<>();
      this.execProcDepth = 0;
      this.stream = stream;
      this.scanner = new ContentStreamSource(stream);
   }

   /**
    * Returns true when a terminal procedure or the terminal flag stops processing. Returns false
    * at end of input, on an I/O error, or when a token yields no object and propagateError allows
    * stopping.
    */
   public final boolean run() {
      try {
         while(true) {
            PdfToken token = this.scanner.getToken();
            if(token == null) {
               return false;
            }

            if(token.getTokenType() == PdfTokenType.COMMENT) {
               continue;
            }

            PdfObject obj = this.getObjectFromToken(token);
            if(obj == null && this.propagateError()) {
               return false;
            }

            if(obj.getType() != PdfObjectType.PROCEDURE) {
               this.push(obj);
               continue;
            }

            PdfProcedure proc = (PdfProcedure)obj;
            // Inside an executable procedure body the token's text decides whether the procedure
            // is kept as an operand or executed now.
            if(this.inExecProc()) {
               if(!token.getText().equals("")) {
                  this.push(obj);
               } else {
                  proc.execute(this);
               }
            } else {
               proc.execute(this);
            }

            if(proc.isTerminal()) {
               return true;
            }

            if(this.terminal) {
               // The flag is reset so the next run call starts unflagged.
               this.terminal = false;
               return true;
            }
         }
      } catch (IOException ex) {
         return false;
      }
   }

   /**
    * The default of true makes run stop on a token that yields no object; subclasses may override
    * it.
    */
   protected boolean propagateError() {
      return true;
   }

   protected final PdfObject getObjectFromToken(PdfToken token) {
      return PdfObject.fromToken(token, this.procs);
   }

   public final void setIsTerminal() {
      this.terminal = true;
   }

   public int depth() {
      return this.operandStack.size();
   }

   public final PdfObject pop() {
      int depth = this.depth();
      if(depth == 0) {
         throw new PdfParseException(strings[10]);
      } else {
         return this.operandStack.remove(depth - 1);
      }
   }

   /**
    * Checks the top operand's type before removing it, so a mismatch leaves the stack unchanged;
    * an empty stack fails inside index.
    */
   public final PdfObject popAs(PdfObjectType type) {
      PdfObject obj = this.index(0);
      if(obj.getType() != type) {
         throw new PdfException(strings[0] + type.toString() + strings[1] + obj.getType().toString());
      } else {
         return this.pop();
      }
   }

   public final void push(PdfObject obj) {
      this.operandStack.add(obj);
   }

   /**
    * Counts from the top: with a, b, c pushed in that order, index(0) is c and index(1) is b,
    * since 3 - 1 - 1 = 1.
    */
   public PdfObject index(int location) {
      int depth = this.depth();
      if(location >= depth) {
         throw new PdfParseException(strings[11]);
      } else {
         return this.operandStack.get(depth - location - 1);
      }
   }

   public final void dup() {
      this.push(this.index(0));
   }

   /**
    * Pops the top, then the next, and pushes them back in that order, so the former top ends up
    * second.
    */
   public final void exch() {
      int depth = this.depth();
      if(depth < 2) {
         throw new PdfParseException(strings[2]);
      } else {
         PdfObject o1 = this.pop();
         PdfObject o2 = this.pop();
         this.push(o1);
         this.push(o2);
      }
   }

   /**
    * Returns how many objects sit above the nearest mark of the given type, or -1 if there is
    * none; marks of other types count like ordinary operands.
    */
   public final int countToMark(MarkType type) {
      int depth = this.depth();

      for(int i = 0; i < depth; ++i) {
         PdfObject object = this.operandStack.get(depth - i - 1);
         if(object.getType() == PdfObjectType.MARK) {
            PdfMark mark = (PdfMark)object;
            if(mark.getMarkType() == type) {
               return i;
            }
         }
      }

      return -1;
   }

   public final PdfObject[] popThroughMark(MarkType type) {
      int numToMark = this.countToMark(type);
      if(numToMark < 0) {
         throw new PdfParseException(strings[3] + type.toString());
      } else {
         PdfObject[] objects = new PdfObject[numToMark];

         // Example: with x, M, a, b on the stack, countToMark gives 2 and the loop fills
         // objects[1] = b, then objects[0] = a, keeping push order; the final pop removes M.
         for(int i = numToMark - 1; i >= 0; --i) {
            objects[i] = this.pop();
         }

         this.pop();
         return objects;
      }
   }

   public final void execProcBegin() {
      ++this.execProcDepth;
   }

   public final void execProcEnd() {
      // The counter is decremented before the check, so an unbalanced end throws and leaves the
      // depth negative.
      --this.execProcDepth;
      if(this.execProcDepth < 0) {
         throw new PdfParseException(strings[18]);
      }
   }

   public final boolean inExecProc() {
      return this.execProcDepth > 0;
   }

   public PdfObject loadFromSpecific(ObjectReference ref, boolean recurse) throws IOException {
      // A null or free reference throws here, whereas load returns null for a free entry.
      if(ref != null && !ref.getIsFree()) {
         // The position is saved so the stream can be returned to it after the object is read.
         long start = this.stream.getStreamPosition();

         if(ref.getObj() != null) {
            return ref.getObj();
         }

         ContentStreamSource lexer = new ContentStreamSource(this.stream);
         PdfObject po = null;
         // A stream ID other than -1 means the object is stored inside an object stream, which is
         // fetched and asked for the object by its ID.
         if(ref.getStreamID() != -1) {
            XrefTable objectStream = (XrefTable)this.document.getObject(ref.getStreamID(), ref.getGeneration(), XrefTable.class);
            po = objectStream.getObjectById(ref.getID(), this.document);
         } else {
            // Otherwise a fresh parser over the same stream reads the definition found at the
            // entry's offset, and its top operand is taken as the result.
            PdfStackParser parser = new PdfStackParser(this.document, this.stream);
            lexer.seekTo(ref.getOffset());

            try {
               parser.run();
               po = parser.pop();
            } catch (Exception ex) {
               throw new PdfParseException(strings[7]);
            }

            if(po.getType() != PdfObjectType.OBJECT_DEF) {
               throw new PdfException(strings[9] + po + strings[5] + ref.getID() + strings[8]);
            }

            PdfIndirectObject iobj = (PdfIndirectObject)po;

            // The parsed definition must carry the ID the reference asked for.
            if(iobj.getId() != ref.getID()) {
               throw new PdfParseException(String.format(strings[4], new Object[]{Integer.valueOf(ref.getID()), Integer.valueOf(iobj.getId())}));
            }
         }

         PdfIndirectObject indirect = (PdfIndirectObject)po;
         // The definition's inner object is cached in the reference, so later calls return it
         // without reparsing.
         ref.setObj(indirect.getObject(null));
         lexer.seekTo(start);
         return ref.getObj();
      }

      throw new IllegalArgumentException(strings[6]);
   }

   public final PdfObject load(int id, int generation, boolean recurse) throws IOException {
      long start = this.stream.getStreamPosition();
      ObjectReference ref = this.document.getXrefTable().get(id, generation);

      // Missing or free entries yield null rather than an error.
      if(ref == null || ref.getIsFree()) {
         return null;
      }

      if(ref.getObj() != null) {
         return ref.getObj();
      }

      ContentStreamSource lexer = new ContentStreamSource(this.stream);
      PdfObject po = null;
      if(ref.getStreamID() != -1) {
         XrefTable objectStream = (XrefTable)this.document.getObject(ref.getStreamID(), ref.getGeneration(), XrefTable.class);
         po = objectStream.getObjectById(id, this.document);
      } else {
         PdfStackParser parser = new PdfStackParser(this.document, this.stream);
         lexer.seekTo(ref.getOffset());

         try {
            parser.run();
            po = parser.pop();
         } catch (Exception ex) {
            // Any failure in the nested parse is rethrown as a parse exception carrying the
            // cause's message.
            throw new PdfParseException(strings[12] + ex.getMessage());
         }

         if(po.getType() != PdfObjectType.OBJECT_DEF) {
            throw new PdfException(strings[14] + po + strings[17] + id + strings[16]);
         }

         PdfIndirectObject iobj = (PdfIndirectObject)po;

         if(iobj.getId() != ref.getID()) {
            throw new PdfParseException(strings[15] + ref.getID() + strings[13] + iobj.getId() + "");
         }
      }

      PdfIndirectObject indirect = (PdfIndirectObject)po;
      ref.setObj(indirect.getObject(null));
      lexer.seekTo(start);
      return ref.getObj();
   }

   public ContentStreamSource getScanner() {
      return this.scanner;
   }

   public ObjectResolver getProcs() {
      return this.procs;
   }

   public final void setProcs(ObjectResolver value) {
      this.procs = value;
   }

   public final PdfPage getPage() {
      return this.page;
   }

   public final void setPage(PdfPage value) {
      this.page = value;
   }

   public final DocumentReader getDocument() {
      return this.document;
   }

   public final void setDocument(DocumentReader value) {
      this.document = value;
   }

   /**
    * Looks in the given resources first and falls back to the current page; returns null when
    * neither has the name or no page is set.
    */
   public Object getResource(PdfResources parentResources, ResourceType resourceClass, String nameString) {
      Object ret = null;
      if(parentResources != null) {
         ret = parentResources.getResource(resourceClass, nameString);
      }

      if(ret != null || this.page == null) {
         return ret;
      }

      return this.page.getResource(resourceClass, nameString);
   }

   /**
    * Same fallback order as getResource, applied to a whole resource category.
    */
   public Object getResourceClass(PdfResources parentResources, ResourceType resourceClass) {
      Object ret = null;
      if(parentResources != null) {
         ret = parentResources.getResourceClass(resourceClass);
      }

      if(ret != null || this.page == null) {
         return ret;
      }

      return this.page.getResourceClass(resourceClass);
   }

}
