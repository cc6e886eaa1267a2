package com.ixleza.imaging.codec.office;

import com.ixleza.products.AtalaInternal;
import com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.imageio.stream.ImageInputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

@AtalaInternal
public class OfficeFormatDetector {
    private static final String[] STRINGS;
    
    // Checks the OLE2 compound file signature, then the bytes right after the 512-byte header.
    protected static boolean isLegacySubtype(final ImageInputStream stream, final long subtype) throws IOException {
        try {
            if (stream.readLong() == -3400479537158350111L) {
                stream.seek(512L);
                final long marker = stream.readLong();
                return marker == subtype;
            }
            return false;
        } catch (EOFException ignored) {
            return false;
        } finally {
            stream.seek(0L);
        }
    }
    
    protected static boolean isLegacySubtype(final ImageInputStream stream, final int subtype) throws IOException {
        try {
            if (stream.readLong() == -3400479537158350111L) {
                stream.seek(512L);
                final long marker = (stream.readInt() & 0xFFFFFFFFL);
                return marker == (subtype & 0xFFFFFFFFL);
            }
            return false;
        } catch (EOFException ignored) {
            return false;
        } finally {
            stream.seek(0L);
        }
    }
    
    protected static boolean isOfficeOpenXml(final ImageInputStream stream, final String probeName) throws IOException {
        final ZipInputStream zip = new ZipInputStream(new ImageInputStreamZipAdapter(stream));
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.getName().equals(probeName)) {
                return true;
            }
        }
        return false;
    }
    
    protected static Boolean isOfficeXml(final ImageInputStream stream, final String searchText) throws IOException {
        try {
            final XMLReader xml = XMLReaderFactory.createXMLReader();
            disableFeature(xml, "http://xml.org/sax/features/external-general-entities");
            disableFeature(xml, "http://xml.org/sax/features/external-parameter-entities");
            disableFeature(xml, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
            final AtomicBoolean found = new AtomicBoolean();
            xml.setContentHandler(new ProcessingInstructionHandler(searchText, found));
            xml.parse(new InputSource(new ImageInputSourceStream(stream)));
            return found.get();
        } catch (MalformedByteSequenceException ignored) {
            return false;
        } catch (SAXException ignored) {
            return false;
        } finally {
            stream.seek(0L);
        }
    }
    
    private static void disableFeature(final XMLReader xml, final String feature) {
        try {
            xml.setFeature(feature, false);
        } catch (SAXException ignored) {
            // the reader does not know this feature
        }
    }
    
    protected static Boolean isRtf(final ImageInputStream stream) throws IOException {
        try {
            int i;
            while ((i = stream.readByte()) >= 0) {
                final char c = (char)i;
                // everything before the first backslash is skipped
                if (c != '{' && !Character.isWhitespace(c) && c == '\\') {
                    if (stream.readByte() != 114) {
                        return false;
                    }
                    if (stream.readByte() != 116) {
                        return false;
                    }
                    if (stream.readByte() != 102) {
                        return false;
                    }
                    return true;
                }
            }
        } catch (EOFException ignored) {
            return false;
        } finally {
            stream.seek(0L);
        }
        return false;
    }
    
    protected static Boolean isOasisContentType(final ImageInputStream stream, final MimeType searchedFor) throws IOException {
        try {
            final ZipInputStream zipStream = new ZipInputStream(new OasisZipAdapter(stream));
            for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry()) {
                if (entry.getName().equals(STRINGS[2])) {
                    final long end = stream.getStreamPosition() + entry.getCompressedSize();
                    final InputStream scanStream = (entry.getMethod() == 0) ? new StoredEntryStream(stream, end, zipStream) : zipStream;
                    final Scanner scanner = new Scanner(scanStream).useDelimiter(STRINGS[1]);
                    try {
                        return searchedFor.match(scanner.next());
                    } catch (MimeTypeParseException ex) {
                        throw new IOException(STRINGS[0], ex);
                    }
                }
            }
            return false;
        } finally {
            stream.seek(0L);
        }
    }
    
    // XORs each character with a key that repeats every five characters
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
    
    static {
        final String[] strings = new String[3];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        STRINGS = strings;
    }
}
