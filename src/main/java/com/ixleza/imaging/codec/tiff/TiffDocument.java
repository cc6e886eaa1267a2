/*
 * Models a multipage TIFF document as an ordered list of pages, each pointing at a source stream
 * and a frame index in it. The constructors check the format with the decoder, rewind the stream
 * and load one page per frame. Saving parses each distinct source stream once into a TiffFile and
 * copies the frames that the pages refer to into one combined file, in page order. The combine
 * methods build a document from the first input and append the pages of the rest, so every source
 * stream must stay open until the save has finished.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.ImageInfo;
import com.ixleza.imaging.codec.TiffDecoder;
import com.ixleza.products.imaging.ImagingProduct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class TiffDocument {

    /**
     * Stream that the loaded pages read from; it stays null for a document made with the
     * no-argument constructor.
     */
    private ImageInputStream input;
    private TiffPageCollection pages;
    
    private static final String[] strings;

    static {
        strings = new String[17];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = decode("");
        }
    }

    /**
     * Every other constructor chains here, so the static check and the empty page collection are
     * in place before any stream is read.
     */
    public TiffDocument() {
        pages = new TiffPageCollection();
        ImagingProduct.checkLicense();
    }

    /**
     * The caller keeps ownership of instream, and it is never closed here; it is validated and
     * rewound to offset 0 before the pages are loaded.
     */
    public TiffDocument(ImageInputStream instream) throws IOException {
        this();
        if (instream == null) {
            throw new IllegalArgumentException(strings[9]);
        }
        if (!checkValidFormat(instream)) {
            throw new IllegalArgumentException(strings[8]);
        }
        
        input = instream;
        loadPages();
    }
    
    public TiffDocument(String filePath) throws IOException {
        this();
        if (filePath == null) {
            throw new IllegalArgumentException(strings[2]);
        }
        FileImageInputStream fistream = null;
        try {
            fistream = new FileImageInputStream(new File(filePath));
            if (!checkValidFormat(fistream)) {
                // Closed here by hand because the catch below only handles IOException, not the
                // IllegalArgumentException thrown next.
                fistream.close();
                throw new IllegalArgumentException(strings[1]);
            }
            // On success the stream opened here is kept open, because the pages made from it read
            // from it again when the document is saved.
            input = fistream;
            loadPages();
        } catch(IOException ioex) {
            if (fistream != null)
                fistream.close();
            throw ioex;
        }
    }
    
    public final TiffPageCollection getPages() {
        return pages;
    }
    
    /**
     * The output is compared by identity with every page's source, because save reads those
     * sources while it writes.
     */
    public final boolean validOutputStream(ImageOutputStream outstream) {
        if (outstream == null)
        {
            return false;
        }

        for(TiffPage page : pages)
        {
            if (page.getStream() == outstream)
                return false;
        }
        return true;
    }
    
    public final void save(ImageOutputStream outstream) throws IOException {
        if (outstream == null)
        {
            throw new IllegalArgumentException(strings[16]);
        }

        if (!validOutputStream(outstream))
        {
            throw new IllegalArgumentException(strings[15]);
        }
        TiffFile combinedFile = new TiffFile();
        
        // Each source stream is parsed at most once: for example, three pages from stream A and
        // two from stream B cause two reads, not five.
        Hashtable<ImageInputStream, TiffFile> files = new Hashtable<ImageInputStream, TiffFile>();
        
        for(TiffPage page : pages)
        {
            TiffFile file = files.get(page.getStream());
            if (file == null)
            {
                file = new TiffFile();
                file.read(page.getStream());
                files.put(page.getStream(), file);
            }
            // The page's frame index picks the image inside the parsed source file.
            combinedFile.getImages().add(file.getImages().get(page.getFrame()));
        }
        
        combinedFile.save(outstream);
    }
    
    public final void save(String filePath) throws FileNotFoundException, IOException {
        FileImageOutputStream outstream = new FileImageOutputStream(new File(filePath));
        save(outstream);
        outstream.close();
    }
    
    /**
     * All arguments are checked before any stream is read or written.
     */
    public static void combine(ImageOutputStream output, ImageInputStream... inputs) throws IOException {
        if (inputs == null)
        {
            throw new IllegalArgumentException(strings[3]);
        }

        if (output == null)
        {
            throw new IllegalArgumentException(strings[6]);
        }

        if (inputs.length < 1)
        {
            throw new IllegalArgumentException(strings[5]);
        }

        for (int i = 0; i < inputs.length; i++)
        {
            if (inputs[i] == null)
                throw new IllegalArgumentException(strings[4] + Integer.toString(i) + strings[7]);
        }
        
        // Each TiffDocument constructor checks its input, so an input that is not a TIFF fails
        // with IllegalArgumentException before anything is written.
        TiffDocument document = new TiffDocument(inputs[0]);
        
        for (int i = 1; i< inputs.length; i++)
        {
            TiffDocument nextDoc = new TiffDocument(inputs[i]);
            // The pages appended here still refer to nextDoc's input stream, which is read again
            // by the save at the end.
            document.pages.add(nextDoc.pages);
        }
        
        document.save(output);
    }
    
    public static void combine(ImageOutputStream output, String... filePaths) throws IOException {
        if (filePaths == null)
        {
            throw new IllegalArgumentException(strings[14]);
        }

        if (output == null)
        {
            throw new IllegalArgumentException(strings[12]);
        }

        if (filePaths.length < 1)
        {
            throw new IllegalArgumentException(strings[13]);
        }

        for (int i = 0; i < filePaths.length; i++)
        {
            if (filePaths[i] == null)
                throw new IllegalArgumentException(strings[11] + Integer.toString(i) + strings[10]);
        }
        
        // Filled in order, so if opening path k throws, the slots from k onward stay null and the
        // finally block skips them.
        ImageInputStream[] inputs = new ImageInputStream[filePaths.length];
        
        try {
            for (int i=0; i< filePaths.length; i++)
                inputs[i] = new FileImageInputStream(new File(filePaths[i]));
            
            combine(output, inputs);
            
        } finally {
            // Runs whether combine succeeds or throws, and only after the save, since the pages
            // read from these streams until then.
            for (int i=0; i< inputs.length; i++)
                if (inputs[i] != null) 
                    inputs[i].close();
        }
    }
    
    public static void combine(String outPath, String... inPaths) throws IOException {
        if (outPath == null)
        {
            throw new IllegalArgumentException(strings[0]);
        }
        
        FileImageOutputStream outstream = new FileImageOutputStream(new File(outPath));
        
        combine(outstream, inPaths);
        
        outstream.close();
    }
    
    /**
     * The decoder reads from input: each frame i becomes a page that records the stream, its index
     * i and the frame's size, pixel format and resolution.
     */
    private void loadPages() throws IOException {
        TiffDecoder decoder = new TiffDecoder();
        int frameCount = decoder.getFrameCount(input);
        
        for (int i=0;i< frameCount; i++)
        {
            ImageInfo info = decoder.getImageInfo(input, i);
            TiffPage page = new TiffPage(input, i, info.getSize(), info.getPixelFormat(), info.getResolution());
            pages.add(page);
        }
    }
    
    private boolean checkValidFormat(ImageInputStream stream) throws IOException {
        TiffDecoder decoder = new TiffDecoder();        
        boolean isValid = decoder.isValidFormat(stream);
        // Rewinds the stream so that loading the pages starts at offset 0, however far the format
        // check read.
        stream.seek(0);
        return isValid;        
    }

    /** Decodes an obfuscated string constant by XOR with a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
}
