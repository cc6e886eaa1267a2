package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.PdfDocument;
import com.ixleza.products.AtalaInternal;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * This class provides the ability to guess the structure of a badly damaged
 * PDF file and write out a new file with a properly formed PDF xref and
 * trailer but containing all the same objects.
 */
@Deprecated
@AtalaInternal
public class PdfRepair
{
    // messages are stored masked and unmasked when the class is loaded
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    public PdfRepair()
    {
    }

    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 100;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 125;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Recover as many objects as possible in a poorly formed PDF and write
     * the resulting document to a new file and save it.
     * However, note that damaged documents will render incorrectly even if
     * their contents can be recovered.
     * @param inPath the path to the damaged PDF file to read.
     * @param outPath the path to the place where the new file should be written.
     */
    public static boolean repairDocument(String inPath, String outPath)
    {
    	return repairDocument(inPath, outPath, true);
    }
    
    /**
     * Recover as many objects as possible in a poorly formed PDF and write
     * the resulting document to a new file and save it.
     * However, note that damaged documents will render incorrectly even if
     * their contents can be recovered.
     * @param inPath the path to the damaged PDF file to read.
     * @param outPath the path to the place where the new file should be written.
     */
    public static boolean repairDocument(String inPath, String outPath, boolean useTempFile)
    {
        if (inPath == null)
            throw new IllegalArgumentException(STRINGS[1]);
        if (outPath == null)
            throw new IllegalArgumentException(STRINGS[0]);

        FileImageInputStream fiis = null;
        FileImageOutputStream fios = null;

        try {
    	    File infile = new File(inPath);
            File outfile = new File(outPath);
	        outfile.createNewFile();
            fiis = new FileImageInputStream(infile);
            fios = new FileImageOutputStream(outfile);

            return repairDocument(fiis, fios, useTempFile);            
	    } catch (IOException ex) {
	        return false;
        } finally {
        	try {
	            if (fiis != null)
	                fiis.close();
	        	if (fios != null)
	                fios.close();
        	} catch (IOException iioexc) { /* ignored */ }            
        }
    }

    /**
     * Recover as many objects as possible in a poorly formed PDF and write
     * the resulting document out to the specified stream. 
     * However, note that damaged documents will render incorrectly even if
     * their contents can be recovered.
     * @param in      the stream from which to read the PDF document so it can be
     * repaired.
     * @param out     the stream to receive the repaired document.
     * @return true if the document is fixed, false if something failed.
     */
    public static boolean repairDocument(ImageInputStream in, ImageOutputStream out)
    {
    	return repairDocument(in, out, true);
    }

    /**
     * Recover as many objects as possible in a poorly formed PDF and write
     * the resulting document out to the specified stream. 
     * However, note that damaged documents will render incorrectly even if
     * their contents can be recovered.
     * @param in      the stream from which to read the PDF document so it can be
     * repaired.
     * @param out     the stream to receive the repaired document.
     * @return true if the document is fixed, false if something failed.
     */
    public static boolean repairDocument(ImageInputStream in, ImageOutputStream out, boolean useTempFile)
    {
        if (in == null)
            throw new IllegalArgumentException(STRINGS[4]);
        if (out == null)
            throw new IllegalArgumentException(STRINGS[2]);                

        File tempFile = null;
        try {
            long outStart = out.getStreamPosition();
            
            // optionally write the parsed document to a temporary file first
            ImageOutputStream originalOut = out;
            if (useTempFile) {
        		tempFile = File.createTempFile(UUID.randomUUID().toString(), STRINGS[3]);
        		out = new FileImageOutputStream(tempFile);
        		outStart = 0;
            }        
        
            try {
				DocumentParser parser = new DocumentParser();
				parser.parseDocument(in, out, null, null);
				
				// now read out from second time & write to originalOut
			    out.seek(outStart);
				PdfDocument pdfDocument = new PdfDocument(out);
				
				if (useTempFile)
					pdfDocument.save(originalOut);
				
			} finally {
				if (useTempFile && tempFile != null) {
					out.close();
					tempFile.delete();
				}				
			}
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
