/*
 * Acts as the object resolver for a PDF stack parser during repair, and builds dictionaries,
 * streams and indirect objects as the parser calls back into it. Name lookups check this handler's
 * own procedure map first, then the shared procedures from ParserContext. When a stream has no
 * usable length or no end keyword, the handler marks the parser terminal and opens an invalid
 * range. Later dictionary ends extend that range, and the next object end records it if it is
 * non-empty. Parsers registered through setTermination get dictionary nesting tracking, so the
 * parser can be marked terminal once the enclosing dictionary closes.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.InternalFunction;
import com.ixleza.pdfdoc.midlevel.ContentStreamSource;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfIndirectObject;
import com.ixleza.pdfdoc.midlevel.MarkType;
import com.ixleza.pdfdoc.midlevel.PdfMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfObjectType;
import com.ixleza.pdfdoc.midlevel.PdfStackParser;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.pdfdoc.midlevel.PdfTokenType;
import com.ixleza.pdfdoc.midlevel.ObjectResolver;
import com.ixleza.pdfdoc.midlevel.ParserContext;
import com.ixleza.pdfdoc.midlevel.ProcedureWrapper;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class RepairHandler implements ObjectResolver
{
    /**
     * Fallback resolver for any name that has no entry in _namedObjs.
     */
    private ObjectResolver _delegate;
    /**
     * Procedures registered by registerProcs, keyed by name; these shadow same-named entries in
     * the delegate.
     */
    private HashMap<String, PdfObject> _namedObjs = new HashMap<String, PdfObject>();
    /**
     * Byte ranges of input that could not be read as regular objects, in the order they were
     * closed by objectEnd.
     */
    private ArrayList<InvalidRange> _invalidRanges = new ArrayList<InvalidRange>();
    /**
     * Range opened by streamEnd and still growing; it stays set after objectEnd if it ended with
     * zero length.
     */
    private InvalidRange _currentInvalidRange;
    /**
     * Per-parser nesting counter; 0 means tracking is finished, and a positive value is one more
     * than the number of open dictionaries.
     */
    private HashMap<PdfStackParser, Integer> _terminationDepths;
    /**
     * True between streamEnd and the next objectEnd; while it is set, dictEnd only extends the
     * current invalid range.
     */
    private boolean _inStream;

    // messages and names are stored masked and unmasked when the class is loaded
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Procedures are registered here, so every handler resolves its own names from the moment it
     * is created.
     */
    public RepairHandler()
    {
        _delegate = ParserContext.getProcs();
        _terminationDepths = new HashMap<PdfStackParser, Integer>();
        registerProcs();
    }

    /**
     * Each character is XORed with a mask chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 104;
                    break;
                case 3:
                    mask = 121;
                    break;
                default:
                    mask = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Returns the live list, not a copy, so ranges added by later parsing show up in it.
     */
    public final Collection<InvalidRange> getInvalidRanges()
    {
        return _invalidRanges;
    }

    /**
     * Checking the local map first lets this handler's procedures replace the delegate's
     * procedures that have the same name.
     */
    @Override
    public PdfObject get(String key)
    {
        PdfObject obj = _namedObjs.get(key);
        if (obj != null)
            return obj;
        return _delegate.get(key);
    }
    
    /**
     * Starting at 1 means the first dictBegin raises the counter to 2, and the matching dictEnd
     * brings it back to 1, which ends tracking.
     */
    public void setTermination(PdfStackParser parser)
    {
        _terminationDepths.put(parser, 1);
    }

    /**
     * Each procedure wraps a method of this handler, named by a masked string, that takes a
     * PdfStackParser; only the last one is wrapped with the true flag.
     */
    private void registerProcs()
    {
        Class stackParserClass = PdfStackParser.class;
        InternalFunction func;
        ProcedureWrapper pw;
        func  = new InternalFunction(this, STRINGS[14], stackParserClass);
        pw = new ProcedureWrapper(func, false);
        _namedObjs.put(STRINGS[9], pw);
        func  = new InternalFunction(this, STRINGS[13], stackParserClass);
        pw = new ProcedureWrapper(func, false);
        _namedObjs.put(STRINGS[7], pw);
        func  = new InternalFunction(this, STRINGS[10], stackParserClass);
        pw = new ProcedureWrapper(func, false);
        _namedObjs.put(STRINGS[11], pw);
        func  = new InternalFunction(this, STRINGS[12], stackParserClass);
        pw = new ProcedureWrapper(func, false);
        _namedObjs.put(STRINGS[8], pw);
        func  = new InternalFunction(this, STRINGS[6], stackParserClass);
        pw = new ProcedureWrapper(func, true);
        _namedObjs.put(STRINGS[5], pw);
    }

    /**
     * The mark is pushed before depth tracking, so dictEnd can pop everything back to it.
     */
    public final void dictBegin(PdfStackParser parser)
    {
        parser.push(new PdfMark(MarkType.DICTIONARY));
        if (_terminationDepths.containsKey(parser)) {
            // need to track depth
            if (_terminationDepths.get(parser).intValue() > 0) {
                 _terminationDepths.put(parser, _terminationDepths.get(parser) +1);
            }
        }
    }

    /**
     * For example, after setTermination the counter is 1; dictBegin makes it 2, a nested dictBegin
     * makes it 3, and two dictEnd calls bring it to 2 and then 1, at which point it is set to 0
     * and the parser is marked terminal.
     */
    public final void dictEnd(PdfStackParser parser)
    {
        if (_inStream) {
            try {
                _currentInvalidRange.extendTo(parser.getScanner().getStream().getStreamPosition());
            } catch (IOException e1) {
                ErrorReporter.exception(e1);
            }
            return;
        }
        PdfDictionary dict = new PdfDictionary();
        PdfObject[] keysVals = parser.popThroughMark(MarkType.DICTIONARY);
        // Entries come back as key, value, key, value, so an odd count means a key has no value.
        if ((keysVals.length & 1) != 0)
            throw new PdfException(STRINGS[0]);
        for (int i = 0; i < keysVals.length; i += 2) {
            PdfObject key = keysVals[i];
            PdfObject val = keysVals[i+1];
            if (key.getType() != PdfObjectType.NAME)
                throw new PdfException(STRINGS[1]);
            dict.put((PdfName)key, val);
        }
        parser.push(dict);
        if (_terminationDepths.containsKey(parser)) {
            // need to track depth
            if (_terminationDepths.get(parser).intValue() > 0) {
                _terminationDepths.put(parser, _terminationDepths.get(parser) - 1);
                if (_terminationDepths.get(parser).intValue() == 1) {
                    _terminationDepths.put(parser, 0);
                    parser.setIsTerminal();
                }
            }
        }
     }

    /**
     * Requires the stream's dictionary on top of the stack, and records where the stream data
     * starts and how long it is.
     */
    public final void streamBegin(PdfStackParser parser)
    {
        try {
            // the stream's dictionary is on top of the stack
            PdfObject obj = parser.index(0);
            if (obj.getType() != PdfObjectType.DICTIONARY)
                throw new PdfException(STRINGS[16] + obj.getClass().getName());
            PdfDictionary dict = (PdfDictionary)obj;
            ContentStreamSource scanner = parser.getScanner();
            // step back one character and move to the start of the stream data
            scanner.seekRelative(-1);
            // The data starts just after the newline that follows the stream keyword.
            long startLoc = scanner.scanThroughNextNewline();
            long streamLen = readStreamLength(parser, dict);
            dict.setIsStream(true);
            dict.setStreamStart(startLoc);
            // A missing, indirect or non-positive length forces a scan for the end of the data.
            boolean scanOnce = streamLen <= 0;
            if (streamLen > 0) {
                // go out streamLen, then read a keyword.  If it's not the expected one, scan for it.
                scanner.seekTo(startLoc + streamLen);
                PdfToken tok = scanner.getToken();
                // Seeking back leaves the scanner at the computed end, whether or not the keyword
                // matched; for example, with startLoc 500 and length 100, the token is read at
                // 600.
                scanner.seekTo(startLoc+streamLen);
                if (tok.getTokenType() != PdfTokenType.WORD || !tok.getText().equals(STRINGS[15])) {
                    scanOnce = true;
                }
            }
            if (scanOnce) {
                scanner.seekTo(startLoc);
                AtomicReference<Boolean> endFound = new AtomicReference<Boolean>();
                endFound.set(false);
                // The scan starts at startLoc and sets endFound only if it locates the end of the
                // stream.
                long foundLength = ParserContext.findStreamLength(scanner, startLoc, streamLen, endFound);
                if (!endFound.get()) {
                    // do the after-termination grabby stuff
                    parser.setIsTerminal();
                    streamEnd(parser);  // this starts an invalid range
                }
                // The dictionary's length is rewritten with the scanned value whenever a scan took
                // place.
                writeStreamLength(dict, foundLength);
            }
        } catch (IOException e) {
            ErrorReporter.exception(STRINGS[17], e);
        }
    }

    /**
     * Starts a new invalid range at the current stream position; any earlier range that was not
     * recorded is dropped.
     */
    public final void streamEnd(PdfStackParser parser)
    {
        long offset;
        try {
            _inStream = true;
            offset = parser.getScanner().getStream().getStreamPosition();
            _currentInvalidRange = new InvalidRange(offset);
        } catch (IOException e1) {
            ErrorReporter.exception(e1);
        }
    }

    /**
     * Closes any stream state, then binds the value on top of the stack to the object definition
     * beneath it.
     */
    public final void objectEnd(PdfStackParser parser)
    {
        _inStream = false;
        if (_currentInvalidRange != null) {
            // A zero-length range is not recorded and stays current until the next streamEnd
            // replaces it.
            if (_currentInvalidRange.getLength() > 0) {
                _invalidRanges.add(_currentInvalidRange);
                _currentInvalidRange = null;
            }
        }
        PdfObject val = parser.pop();
        PdfObject ref = parser.pop();
        if (ref.getType() != PdfObjectType.OBJECT_DEF)
            throw new PdfException(STRINGS[4] + ref);
        PdfIndirectObject pio = (PdfIndirectObject)ref;
        pio.setObject(val);
        parser.push(pio); // put the new tag on
    }

    
    
    
    /**
     * Returns 0 when there is no usable length, which streamBegin treats as unknown.
     */
    private long readStreamLength(PdfStackParser parser, PdfDictionary dict)
    {
        // only a direct number is used as the length; an indirect
        // object definition is not followed.
        PdfObject lenObj = dict.get(STRINGS[2]);
        if (lenObj == null)
            return 0;
        if (lenObj.getType() == PdfObjectType.NUMBER) {
            PdfNumber num = (PdfNumber)lenObj;
            return num.getIValue();
        }
        if (lenObj.getType() == PdfObjectType.OBJECT_DEF) {
            return 0;
        }
       return 0;
    }

    /**
     * The value is cast to int before being stored.
     */
    private void writeStreamLength(PdfDictionary dict, long newVal)
    {
        dict.put(STRINGS[3], new PdfNumber((int)newVal));
    }
}
