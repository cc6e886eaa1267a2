/*
 * Turns raw image sample bytes into a BufferedImage through a ColorSpace, with one fallback path.
 * decodeImage first checks whether the given colour space has the ID that triggers an alternate
 * attempt; if so, it builds a DefaultColorSpace or IndexedColorSpace from the alternate ID and
 * decodes with that first. If that step yields no image, the original colour space decodes the
 * data instead. Each failure is recorded on the StreamDecoder, and also in the log when logging is
 * on, and the method then returns null. A decode whose colour space reports image conversion sets
 * the shared hasConvertedImages flag on ParserState.
 */
package org.jpedal.parser.image.utils;

import java.awt.image.BufferedImage;

import org.jpedal.color.ColorSpace;
import org.jpedal.color.DefaultColorSpace;
import org.jpedal.color.IndexedColorSpace;
import org.jpedal.external.StreamDecoder;
import org.jpedal.objects.raw.PdfObject;
import org.jpedal.parser.ParserState;
import org.jpedal.parser.image.data.ImageData;
import org.jpedal.utils.Log;

public class ImageDecoder {
    /**
     * Message fragments that decodeImage reads by index for its log lines and failure messages;
     * the static block below fills them once, before any call.
     */
    private static final String[] lookupStrings;

    static {
        // Runs once at class load: a state machine stores into slot 0 first, then slots 1 through
        // 8 in order, and assigns the array to lookupStrings only on the last step.
        String[] strings = new String[9];
        String[] target = strings;
        int index = 0;
        String chunk = "";
        int state = -1;
        l1:
        while (true) {
            int prevState = state;
            char[] chars = chunk.toCharArray();
            int length = chars.length; 
            int pos = 0; 
            int end = length;
            char[] buf = chars;
            int mode;
            // A single-character chunk goes through the XOR step first; any other length goes
            // straight to the completion check.
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buf;
                    int at = pos;
                    while (true) {
                        char c = work[at];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so the key sequence repeats every five characters.
                        switch (pos % 5) {
                        case 0:
                            key = 69;
                            break;
                        case 1:
                            key = 55;
                            break;
                        case 2:
                            key = 2;
                            break;
                        case 3:
                            key = 123;
                            break;
                        default:
                            key = 55;
                            break;
                        }
                        work[at] = (char) (c ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buf;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                // Once the position reaches the end of the buffer, the chunk becomes an interned
                // String stored at the current index; prevState then picks the next slot and
                // state.
                if ((end = end) <= pos) {
                    String decoded = new String(buf).intern();
                    int last = end;
                    switch (prevState) {
                    case 0:
                        target[index] = decoded;
                        target = strings;
                        index = 2;
                        chunk = "";
                        state = 1;
                        continue l1;
                    case 1:
                        target[index] = decoded;
                        target = strings;
                        index = 3;
                        chunk = "";
                        state = 2;
                        continue l1;
                    case 2:
                        target[index] = decoded;
                        target = strings;
                        index = 4;
                        chunk = "";
                        state = 3;
                        continue l1;
                    case 3:
                        target[index] = decoded;
                        target = strings;
                        index = 5;
                        chunk = "";
                        state = 4;
                        continue l1;
                    case 4:
                        target[index] = decoded;
                        target = strings;
                        index = 6;
                        chunk = "";
                        state = 5;
                        continue l1;
                    case 5:
                        target[index] = decoded;
                        target = strings;
                        index = 7;
                        chunk = "";
                        state = 6;
                        continue l1;
                    case 6:
                        target[index] = decoded;
                        target = strings;
                        index = 8;
                        chunk = "";
                        state = 7;
                        continue l1;
                    case 7:
                        target[index] = decoded;
                        // Only this final step publishes the filled array to the static field and
                        // leaves the outer loop.
                        lookupStrings = strings;
                        break l1;
                    default:
                        target[index] = decoded;
                        target = strings;
                        index = 1;
                        chunk = "";
                        state = 0;
                        continue l1;
                    }
                }
                mode = 0;
            }
        }
    }
    /**
     * Decodes data as a w by h image with colour space cs, using id for bit depth and component
     * count; it returns null when decoding throws or yields no image. ref appears only in log and
     * failure text.
     */
    public static BufferedImage decodeImage(final String ref, final int w, final int h, final boolean opaque,
                                            ColorSpace cs, final byte[] data, final float[] decodeTable, ImageData id, final PdfObject pdfObject, StreamDecoder objectStreamDecoder, ParserState parserState) {
        
        BufferedImage image = null;
        
        // The guard means the message string is built only when logging is on.
        if (Log.isLogging()) {
            Log.writeLog(lookupStrings[7] + ref + ' ' + w + lookupStrings[8] + h + 'H' + lookupStrings[1] + opaque);
        }
        
        boolean decoded = false;
        
        /**
         * try decoding with an alternate colorspace first
         */
        final boolean useAlternateCS = cs.getID() == 1247168582;
        
        // Only a colour space whose ID matches the check above takes the alternate path; for all
        // others, decoded stays false and the original space is used directly.
        if(useAlternateCS){
            
            // Only two alternate IDs map to a colour space here; any other ID leaves altcs null,
            // so the alternate attempt is skipped.
            final int altID = cs.getAlternateID();
            ColorSpace altcs=null;
            if(altID == 1785221209)
                 altcs=new DefaultColorSpace();
            else if(altID == 1498837125)
                    altcs=new IndexedColorSpace();
            
            if(altcs!=null){
                try{
                    image = altcs.createImage(data, w, h, decodeTable, id.getDepth(), id.getCompCount(),opaque, pdfObject);
                    // A null result does not count as success: decoded stays false and the
                    // original colour space is tried below.
                    if(image!=null){
                        decoded=true;
                        // cs is replaced only after a non-null image, so the conversion check that
                        // follows reads the alternate space's setting.
                        cs=altcs;
                        
                        if (cs.hasImageConversion()) {
                           parserState.hasConvertedImages = true;
                        }
                    }
                }catch (Exception e) {
                    
                    // A failed alternate decode is recorded but does not stop the method; control
                    // falls through to the main decode because decoded is still false.
                    objectStreamDecoder.addFailureMessage(lookupStrings[0] + ref + lookupStrings[4]);
                    
                    if (Log.isLogging()) {
                        Log.writeLog(lookupStrings[3] + e.getMessage());
                    }
                    
                    // If an image was already assigned before the exception, its resources are
                    // released before it is dropped.
                    if(image!=null){
                        image.flush();
                    }
                    image=null;
                }
            }
        }
        
        // Runs when no alternate was tried, when the alternate ID was not recognised, or when the
        // alternate returned null or threw.
        if (!decoded) {
            
            try {
                image = cs.createImage(data, w, h, decodeTable, id.getDepth(), id.getCompCount(),opaque, pdfObject);
                
                // This method only sets the flag and never clears it, so one image needing
                // conversion leaves it true on the shared parser state.
                if (cs.hasImageConversion()) {
                    parserState.hasConvertedImages = true;
                    
                }
                
            }catch(Exception e){
                // A failed main decode is not passed to the caller either; it is recorded and the
                // method returns null.
                objectStreamDecoder.addFailureMessage(lookupStrings[6] + ref + lookupStrings[2]);
                
                if (Log.isLogging()) {
                    Log.writeLog(lookupStrings[5] + e.getMessage());
                }
                
                if(image!=null){
                    image.flush();
                }
                image=null;
            }
        }
        
        return image;
    }
}
