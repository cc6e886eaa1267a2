/*
 * Reads a PDF's cross-reference sections and trailers from an image input stream, then resolves
 * objects by number and generation through the resulting table chain. parsePdfFile must run first:
 * it takes the header version from the lexer, moves to the cross-reference start, creates the
 * stack parser, follows each trailer's Prev offset through older sections, and links the tables in
 * the order found so that the first one read heads the chain. The lexer, the stack parser and this
 * class share one stream position, so each read seeks before it parses. Plain tables are read
 * together with their trailer dictionary, while a numeric token is read as a cross-reference
 * stream object only when the version is at least 1.5 or lenient mode is on.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfParseException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class PdfFileParser {
    private ImageInputStream input;
    private ContentStreamSource lexer;
    private PdfStackParser objectParser;

    private DocumentReader context;
    /**
     * Holds the default 1.0 until parsePdfFile replaces it with the lexer's approximate header
     * version.
     */
    private double version = 1.0;
    private boolean lenient;

    private PdfTrailer trailer = null;
    /**
     * Same order as the table chain: index 0 is the section the file points to, and later entries
     * come from following Prev offsets.
     */
    private List<PdfTrailer> allTrailers;
    private PdfXrefTable xrefTable;
    /**
     * Ends up true only when a non-table section was accepted in lenient mode under a version
     * below 1.5.
     */
    private boolean wasIncorrectVersion;

    /**
     * Null until parsePdfFile succeeds; it then returns the trailer of the first section read.
     */
    public final PdfTrailer getTrailer() {
        return trailer;
    }

    public final List<PdfTrailer> getAllTrailers() {
        return allTrailers;
    }

    public PdfXrefTable getXrefTable() {
        return xrefTable;
    }

    public ImageInputStream getStream() {
        return input;
    }

    public double getVersion() {
        return version;
    }

    /**
     * Does no reading, and leaves objectParser null until parsePdfFile runs, so both parse methods
     * need that call first.
     */
    public PdfFileParser(DocumentReader context, ImageInputStream stream, boolean isLenient) {
        this.context = context;
        this.input = stream;
        this.lexer = new ContentStreamSource(stream);
        this.lenient = isLenient;
    }

    public void parsePdfFile() {

        try {
            // A negative result means the lexer found no usable header version.
            double version = lexer.approximateVersion();

            if (version < 0) {
                throw new PdfParseException(lookupStrings[4]);
            }

            this.version = version;
            // A true result leaves the stream at the cross-reference start, which the next reads
            // take from the current position.
            if (!lexer.goToXref()) {
                throw new PdfParseException(lookupStrings[6]);
            }
            objectParser = new PdfStackParser(context, input);

            List<PdfTrailer> allTrailers = new ArrayList<>();
            List<PdfXrefTable> allXrefs = new ArrayList<>();

            parseXrefSections(input.getStreamPosition(), allTrailers, allXrefs);

            // The table list is always created above, so this branch turns on whether at least one
            // section was found.
            if (allXrefs != null && allXrefs.size() != 0) {
                xrefTable = chainXrefTables(allXrefs);
                this.allTrailers = allTrailers;
                trailer = allTrailers.get(0);
            } else {
                throw new PdfParseException(lookupStrings[5]);
            }
        } catch (IOException e) {
            throw new PdfParseException(lookupStrings[3] + e.getMessage());
        }
    }

    /**
     * For tables [A, B, C] this sets A's next to B and B's next to C, leaves C's next as it was,
     * and returns A. The list must not be empty.
     */
    private PdfXrefTable chainXrefTables(List<PdfXrefTable> allXrefTables) {
        for (int i = 0; i < allXrefTables.size() - 1; i++) {
            allXrefTables.get(i).setNext(allXrefTables.get(i + 1));
        }
        return allXrefTables.get(0);
    }

    /**
     * Returns null when the chain has no entry for this id and generation, without touching the
     * stream.
     */
    public PdfObject parse(int id, int generation) {
        ObjectReference ref = getXrefTable().get(id, generation);
        if (ref == null) {
            return null;
        }
        return parse(ref);
    }

    public PdfObject parse(ObjectReference ref) {
        try {
            // Loading stores the parsed object on the reference itself, which is why the result is
            // read back from ref instead of the load call.
            this.objectParser.load(ref.getID(), ref.getGeneration(), true);

            return ref.getObj();
        } catch (IOException e) {
            throw new PdfException(lookupStrings[0] + ref.getID() + lookupStrings[1] + e.getMessage());
        }
    }

    /**
     * Unlike parse, this lets an IOException reach the caller unwrapped.
     */
    public PdfObject parseFromSpecific(ObjectReference xref) throws IOException {
        return objectParser.loadFromSpecific(xref, true);
    }

    /**
     * The loop ends when the offset is zero or negative, when an offset repeats (a Prev that
     * points back to an offset already read), or when a section yields no table or no trailer.
     * isFirst is true only for the first pass.
     */
    private void parseXrefSections(long xrefPos, List<PdfTrailer> allTrailers, List<PdfXrefTable> allXrefTables) throws IOException {
        boolean isFirst = true;

        long offset = xrefPos;
        Set<Long> visitedOffsets = new HashSet<>();
        while (offset > 0) {
            if (!visitedOffsets.add(offset)) {
                break;
            }
            PdfTrailer trailer = null;
            PdfXrefTable xrefTable = null;

            lexer.seekTo(offset);
            PdfToken token = lexer.getToken();

            if (token == null) {
                throw new PdfParseException(lookupStrings[22]);
            }
            // On an unexpected token, scans forward for the keyword that findStartXrefOffset looks
            // for and re-reads from there. The visited set still holds the old offset, not the new
            // one.
            if (!(token.getText().equals(lookupStrings[23]) || token.getTokenType() == PdfTokenType.NUMBER)) {
                offset = findStartXrefOffset(offset);
                input.seek(offset);
                token = lexer.getToken();
            }
            if (token.getText().equals(lookupStrings[21])) {
                AtomicReference<PdfTrailer> newTrailer = new AtomicReference<>();
                xrefTable = parseXrefSection(offset, newTrailer, isFirst);
                trailer = newTrailer.get();
            } else if (this.version >= 1.5 || lenient) {
                this.setWasIncorrectVersion(this.version < 1.5);
                if (token.getTokenType() == PdfTokenType.NUMBER) {
                    XrefStream xrefStream = readXrefObject(offset, isFirst);
                    if (xrefStream == null) {
                        throw new PdfParseException(lookupStrings[20]);
                    }
                    xrefTable = xrefStream.getMLPdfXrefTable();
                    // Stores the offset the stream object was read from on its table.
                    xrefTable.setOriginalStreamOffset(offset);
                    trailer = xrefStream.getMLPdfTrailer();
                } else {
                    throw new PdfException(lookupStrings[20]);
                }
            }
            isFirst = false;
            if (xrefTable == null || trailer == null) {
                break;
            }
            allXrefTables.add(xrefTable);
            allTrailers.add(trailer);
            // The previous section's offset drives the next pass, so a trailer without an older
            // section ends the walk.
            offset = trailer.getPrev();
        }
    }

    private PdfXrefTable parseXrefSection(long xrefOffset, AtomicReference<PdfTrailer> outTrailer, boolean isFirstSection) {
        PdfXrefTable table = null;

        try {
            // The table reads its entries from the offset and leaves the stream just after them,
            // which is where the trailer read starts.
            table = new PdfXrefTable(xrefOffset, input);
        } catch (Exception e) {
            throw new PdfParseException(lookupStrings[9] + e.getMessage());
        }

        try {
            outTrailer.set(readTrailer(input.getStreamPosition(), isFirstSection));
        } catch (PdfException e) {
            // A PdfException passes through with its own message, while other failures are wrapped
            // with a prefix.
            throw e;
        } catch (Exception e) {
            throw new PdfParseException(lookupStrings[8] + e.getMessage());
        }

        return table;
    }

    private PdfTrailer readTrailer(long streamPosition, boolean isFirst) throws IOException {
        PdfDictionary obj = readObjectAt(streamPosition);
        if (obj != null) {
            return PdfTrailer.createFrom(obj, isFirst);
        } else {
            throw new PdfParseException(lookupStrings[7]);
        }
    }

    /**
     * Pops objects until one is a dictionary or extractXrefDictionary can turn it into one, so
     * each failure moves on to the next object on the stack.
     */
    private PdfDictionary popDictionary() {
        Exception firstFailure = null;

        do {
            PdfObject obj = objectParser.pop();
            try {
                if (obj.getType() != PdfObjectType.DICTIONARY) {
                    obj = extractXrefDictionary(obj);
                }

                return (PdfDictionary) obj;
            } catch (Exception e) {
                // Not a usable dictionary; remember the first failure and try the next object
                if (firstFailure == null) {
                    firstFailure = e;
                }
            }
        }
        while (true);
    }

    private PdfDictionary readObjectAt(long offset) throws IOException {
        input.seek(offset);
        // The stack parser reads from the stream position set by the seek above, so the seek must
        // come first.
        objectParser.run();

        return popDictionary();
    }

    private XrefStream readXrefObject(long objectOffset, boolean isFirst) throws IOException {
        input.seek(objectOffset);
        // A false run gives null, and the caller turns that into an error.
        if (!objectParser.run()) {
            return null;
        }

        // Exactly one parsed item is expected, namely the indirect object that holds the
        // cross-reference stream.
        if (objectParser.depth() > 1) {
            throw new PdfParseException(lookupStrings[2]);
        }

        PdfIndirectObject xrefObject = (PdfIndirectObject) objectParser.popAs(PdfObjectType.OBJECT_DEF);
        return XrefStream.createFrom((PdfDictionary) xrefObject.getObject(null), input, isFirst);
    }

    private long findStartXrefOffset(long offset) throws IOException {
        // Limits the scan to 2048 bytes past the current position, capped at the stream length,
        // e.g. position 9000 in a 10000-byte file gives a limit of 10000.
        long safetyOffset = input.getStreamPosition() + 2048;
        if (safetyOffset > input.length()) {
            safetyOffset = input.length();
        }

        while (input.getStreamPosition() < safetyOffset) {
            // The token's start is returned rather than its end, so that the caller's seek
            // re-reads the keyword itself.
            long tokenStart = input.getStreamPosition();

            PdfToken token = lexer.getToken();
            if (token.getText().equals(lookupStrings[24])) {
                return tokenStart;
            }
        }
        throw new PdfParseException(lookupStrings[25]);
    }

    /**
     * Accepts a popped indirect object whose dictionary has a name entry with the expected value,
     * then returns the dictionary left below it on the stack. Exactly one item must remain after
     * the first pop.
     */
    private PdfObject extractXrefDictionary(PdfObject obj) throws IOException {
        if (obj.getType() != PdfObjectType.OBJECT_DEF) {
            throw new PdfParseException(lookupStrings[10] + obj.getType().toString());
        }
        obj = ((PdfIndirectObject) obj).getObject(null);
        if (obj == null) {
            throw new PdfParseException(lookupStrings[11]);
        }
        if (obj.getType() != PdfObjectType.DICTIONARY) {
            throw new PdfParseException(lookupStrings[18] + obj.getType().toString());
        }
        PdfDictionary dict = (PdfDictionary) obj;
        obj = dict.get(lookupStrings[13]);
        if (obj == null) {
            throw new PdfParseException(lookupStrings[16]);
        }
        if (!(obj instanceof PdfName)) {
            throw new PdfParseException(lookupStrings[12]);
        }
        PdfName entry = (PdfName) obj;
        if (!entry.getValue().equals(lookupStrings[15])) {
            throw new PdfParseException(lookupStrings[14] + entry.getValue());
        }
        if (objectParser.depth() != 1) {
            throw new PdfParseException(lookupStrings[17] + objectParser.depth());
        }
        PdfObject trailerDictionary = objectParser.pop();
        if (trailerDictionary.getType() == PdfObjectType.DICTIONARY) {
            return trailerDictionary;
        } else {
            throw new PdfParseException(lookupStrings[19] + trailerDictionary.getType().toString());
        }
    }

    public final boolean getWasIncorrectVersion() {
        return wasIncorrectVersion;
    }

    /**
     * Called for every non-table section, and each call overwrites the flag with the same version
     * comparison.
     */
    public final void setWasIncorrectVersion(boolean wasIncorrectVersion) {
        this.wasIncorrectVersion = wasIncorrectVersion;
    }

    /**
     * Message texts, fetched by fixed index at each throw site in this class.
     */
    private static final String[] lookupStrings;

    // Decodes the obfuscated message strings
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5, cycling 105, 64,
        // 91, 112, 80. For example, position 6 gives 6 % 5 = 1 and so uses mask 64.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 105;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            // Interning makes equal decoded texts share one instance, and the equals checks
            // against tokens and names work either way.
            decoded[n] = new String(chars).intern();
        }
        lookupStrings = decoded;
    }
}
