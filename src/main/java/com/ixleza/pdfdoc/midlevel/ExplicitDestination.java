/*
 * Holds one PDF destination: a page with a fit mode and view coordinates, a destination name, or
 * raw destination bytes. The reading constructor accepts an array, name, hex string, literal
 * string, dictionary or null; toStream writes the same value back through a document writer. A
 * destination given by page number is bound to its page through a PendingDestination, either at
 * once or from the catalog's to-do list once the catalog has loaded. When a destination is
 * written, at most one of bytes, name or page may be set, and when none is set a PDF null is
 * written. flattenNamedDestination turns a name into an explicit destination by looking it up in
 * the document's destination trees.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.ErrorReporter;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.Nullable;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ExplicitDestination implements StreamSerializable {
    /**
     * Filled only from a hex-string destination; when set, toStream writes it back through
     * RawBytes.
     */
    private byte[] destBytes;
    private String destName;
    /**
     * Chooses how toStream writes destName: true for a literal string, false for a PDF name.
     * copyFrom carries it over together with the name.
     */
    private boolean destNameIsString;
    /**
     * Set from a null first element (an empty page), from an indirect object (a proxy from the
     * cache), or later by PendingDestination when the page is given by number.
     */
    private PageReference page;
    private FitMode fitMode = FitMode.XYZ;
    /**
     * An empty Nullable marks an absent or PDF-null coordinate. Which of the five are read and
     * written depends on fitMode.
     */
    public Nullable<Double> _top = new Nullable<Double>(null);
    public Nullable<Double> _left = new Nullable<Double>(null);
    public Nullable<Double> _bottom = new Nullable<Double>(null);
    public Nullable<Double> _right = new Nullable<Double>(null);
    public Nullable<Double> _zoom = new Nullable<Double>(null);

    /**
     * Constructor. Read the points necessary to define the view.
     */
    public ExplicitDestination(PdfObject rawd, DocumentReader dr, ObjectReference reference) {
        // The AtomicReference lets dereferenceFileObjectIfNeeded return the reference of the
        // object it actually resolved. That reference is then passed as actual when the
        // hex-string, literal-string and dictionary branches are read.
        AtomicReference<ObjectReference> deref = new AtomicReference<ObjectReference>(reference);
        //this handles the extra level of indirection
        PdfObject d = dr.dereferenceFileObjectIfNeeded(rawd, deref);
        ObjectReference actual = deref.get();

        if (d instanceof PdfArray) {
            PdfArray darray = (PdfArray) d;
            PdfObject first = darray.get(0);
            if (first instanceof PdfNull) {
                //this seems to be allowed...and then really means this page
                setPage(PageReference.emptyPage(dr)); //can't know our page number
            } else {
                PdfNumber pageNumber;
                if (first instanceof PdfIndirectObject) {
                    // Sometimes, this is apparently allowed
                    PdfIndirectObject pageInd = (PdfIndirectObject) first;
                    // The element's id and generation select the xref entry, and the proxy cache
                    // turns that entry into the PageReference.
                    ObjectReference ref = dr.getXrefTable().get(pageInd.getId(), pageInd.getGeneration());
                    setPage(dr.getProxyCache().getProxy(ref));
                } else if (first instanceof PdfNumber) {
                    pageNumber = (PdfNumber) darray.get(0);
                    // Page indices must be integers, so a value such as 2.5 is rejected here.
                    if (!pageNumber.isInt())
                        throw new PdfException(strings[0]);
                    Document catalog = dr.getCatalog();
                    // With no catalog, nothing binds the page number, so page stays unset.
                    if (catalog != null) {
                        PendingDestination pending = new PendingDestination(this, catalog, pageNumber.getIValue(), dr, this);
                        // bound now once the page tree is read, else when the catalog's load ends
                        if (catalog.getPages() != null)
                            pending.resolve();
                        else
                            catalog.getToDo().add(pending);
                    }
                } else {
                    //page number or ref
                    throw new PdfException(strings[1] + first.getClass().getName());
                }
            }
            //deal with the other elems
            String fitname = null;
            // Element 1 names the fit mode; a null result means it is not a PdfName.
            PdfName fmname = (PdfName) TypeCast.as(darray.get(1), PdfName.class);
            if (fmname == null) {
                //allowed to be a string
                PdfLiteralString fitstring = (PdfLiteralString) TypeCast.as(darray.get(1), PdfLiteralString.class);
                if (fmname == null) {//todo:implement, skipping for now
                    throw new PdfException(strings[3]);
                }
            } else {
                fitname = fmname.getValue();
            }
            setFitMode(FitMode.XYZ.valueof(fitname));
            // Coordinates follow the fit mode's array layout. For example, [p /XYZ 100 700 0]
            // gives left 100, top 700 and zoom 0, while [p /FitR 10 20 300 400] gives left 10,
            // bottom 20, right 300 and top 400.
            switch (getFitMode()) {
                case XYZ:
                    setLeft(toCoordinate(darray.get(2)));
                    setTop(toCoordinate(darray.get(3)));
                    setZoom(toCoordinate(darray.get(4)));
                    break;
                case Fit:
                case FitB:
                    //nothing else
                    break;
                case FitH:
                    setTop(toCoordinate(darray.get(2)));
                    break;
                case FitV:
                    setLeft(toCoordinate(darray.get(2)));
                    break;
                case FitBH:
                    setTop(toCoordinate(darray.get(2)));
                    break;
                case FitR:
                    setLeft(toCoordinate(darray.get(2)));
                    setTop(toCoordinate(darray.get(5)));
                    setRight(toCoordinate(darray.get(4)));
                    setBottom(toCoordinate(darray.get(3)));
                    break;
            }
        } else if (d instanceof PdfName) {
            // The flag is left false, so toStream writes this back as a PDF name.
            PdfName name = (PdfName) d;
            setDestName(name.getValue());
        } else if (d instanceof HexCodec) {
            setDestBytes(((RawBytes) ObjectSerializer.fromFilePdfObject(dr, (HexCodec) d, null, true, actual)).getData());
        } else if (d instanceof PdfLiteralString) {
            // The flag is set so the name goes back out as a string rather than a name.
            setDestName((String) ObjectSerializer.fromFilePdfObject(dr, d, null, true, actual));
            destNameIsString = true;
        } else if (d instanceof PdfDictionary) {
            // A dictionary is read as a GoToAction, and the destination it already parsed is
            // copied into this object.
            GoToAction action = (GoToAction) DelayableObject.fromFilePdfDict(dr, (PdfDictionary) d, GoToAction.class, actual);
            if (action != null)
                copyFrom(action.getD()); //get the read values
            else
                throw new PdfException(strings[2] + d.getClass().getName());
        } else {
            // A PDF null leaves bytes, name and page unset, so isNullDestination reports true.
            if (d.getType() == PdfObjectType.NULL) {
                return;  // valid Pdf object and its the NULL option
            }
            throw new PdfException(strings[4] + d.getClass().getName());
        }
    }

    /**
     * Starts as a null destination with fit mode XYZ until a setter supplies a page, name or
     * bytes.
     */
    public ExplicitDestination() {
    }

    /**
     * Assigns through the setters, so this object ends up holding the same Nullable instances and
     * the same byte array as other.
     */
    private void copyFrom(ExplicitDestination other) {
        setBottom(other.getBottom());
        setDestBytes(other.getDestBytes());
        setDestName(other.getDestName());
        destNameIsString = other.destNameIsString;
        setFitMode(other.getFitMode());
        setLeft(other.getLeft());
        setPage(other.getPage());
        setRight(other.getRight());
        setTop(other.getTop());
        setZoom(other.getZoom());
    }

    /**
     * A missing element or PdfNull gives an empty Nullable, a number gives its value (for example
     * 612 becomes 612.0), and any other type throws.
     */
    private Nullable<Double> toCoordinate(PdfObject obj) {
        if (obj == null)
            return new Nullable<Double>(null);
        if (obj instanceof PdfNull)
            return new Nullable<Double>(null);
        if (!(obj instanceof PdfNumber)) {
            throw new PdfException(strings[14] + obj.getType().toString());
        }
        PdfNumber v = (PdfNumber) obj;
        return new Nullable<Double>(v.getValue());
    }

    /**
     * Write this explicit destination to a stream.
     */
    @Override
    public void toStream(ObjectReference parent, PdfDocumentWriter dw) {
        // A destination with no bytes, name or page is written as a bare PDF null.
        if (isNullDestination()) {
            try {
                //just write out null
                ObjectSerializer.writeObject(null, parent, dw, null);
            } catch (IOException ioex) {
                ErrorReporter.exception(strings[12], ioex);
            }
        } else {
            // exactly one of bytes, name or page may be set
            if ((getDestBytes() != null && (getDestName() != null || getPage() != null))
                    || (getDestName() != null && getPage() != null)) {
                throw new PdfException(strings[6]);
            }
            if (getDestName() != null) {
                try {
                    if (destNameIsString)
                        ObjectSerializer.stringWriter(getDestName(), parent, dw, null);
                    else
                        ObjectSerializer.writeName(getDestName(), parent, dw);
                } catch (IOException ioex) {
                    ErrorReporter.exception(strings[10], ioex);
                }
            } else if (getDestBytes() != null) {
                // Raw bytes are wrapped in a RawBytes so they are serialized through its own
                // toStream.
                RawBytes rb = new RawBytes();
                rb.setData(getDestBytes());
                rb.toStream(parent, dw);
            } else {
                // When the writer has registered a reference for this object, the array is written
                // as an indirect object definition, and parent becomes that reference for the
                // nested writes.
                boolean isIndirectRef = dw.hasReference(this);
                if (isIndirectRef) {
                    //we need to take out an 'obj' to write out the 'list'
                    try {
                        parent = dw.getReference(this);
                        ObjectSerializer.writeReferenceDefinitionBegin(this, parent, dw);
                    } catch (IOException ioex) {
                        ErrorReporter.exception(strings[9], ioex);
                    }
                }
                try {
                    dw.getWriter().println("");
                    dw.getWriter().indent();
                    //we have a page: by its number in the file it was read from while the writer keeps those
                    if (getPage().getXrefEntry() != null && ObjectSerializer.keepsNumbersOf(dw, getPage().getReader())) {
                        dw.getWriter().print(getPage().getXrefEntry().getID() + " " + getPage().getXrefEntry().getGeneration() + strings[8]);
                    } else if (getPage().getPage() != null)
                        ObjectSerializer.writeReferencedObject(getPage().getPage(), parent, dw);
                    else
                        throw new PdfException(strings[7]);
                    ObjectWriteOptions opts = new ObjectWriteOptions();
                    // The fit-mode name follows the page, as the second array element.
                    ObjectSerializer.writeObject(getFitMode(), parent, dw, opts);
                } catch (IOException ioex) {
                    ErrorReporter.exception(strings[5], ioex);
                }
                try {
        //now output exactly what is needed
                    switch (getFitMode()) {
                        case Fit:
                        case FitB:
                            break;  //no additional params
                        case FitH:
                        case FitBH:
                            ObjectSerializer.writeObject(getTop().get(), parent, dw, new ObjectWriteOptions());
                            break;
                        case FitR:
                            ObjectSerializer.writeObject(getLeft().get(), parent, dw, new ObjectWriteOptions());
                            ObjectSerializer.writeObject(getBottom().get(), parent, dw, new ObjectWriteOptions());
                            ObjectSerializer.writeObject(getRight().get(), parent, dw, new ObjectWriteOptions());
                            ObjectSerializer.writeObject(getTop().get(), parent, dw, new ObjectWriteOptions());
                            break;
                        case FitV:
                            ObjectSerializer.writeObject(getLeft().get(), parent, dw, new ObjectWriteOptions());
                            break;
                        case XYZ:
                            ObjectSerializer.writeObject(getLeft().get(), parent, dw, new ObjectWriteOptions());
                            ObjectSerializer.writeObject(getTop().get(), parent, dw, new ObjectWriteOptions());
                            ObjectSerializer.writeObject(getZoom().get(), parent, dw, new ObjectWriteOptions());
                            break;
                    }
                    // Balances the indent opened before the page was written.
                    dw.getWriter().exdent();
                    dw.getWriter().println("");
                    // Closes the indirect definition opened at the start, using the same
                    // hasReference test.
                    if (dw.hasReference(this)) {
                        ObjectSerializer.writeReferenceDefinitionEnd(this, parent, dw);
                    }
                } catch (IOException ioex) {
                    ErrorReporter.exception(strings[11], ioex);
                }
            }
        }
    }

    /**
     * Flatten a NamedDestination, if that's what this is, to an Explicit.
     * This will be null if no link can be found.
     */
    public final ExplicitDestination flattenNamedDestination(Document doc) {
        // Only a named destination can be flattened, so a null name throws.
        if (getDestName() == null) {
            throw new PdfException(strings[13]);
        }
        //lookup this destination
        if (doc.getDests() != null) {
            // The document's Dests dictionary is searched first; a match there wins even if the
            // Names tree also has the name.
            ExplicitDestination ed = doc.getDests().lookUp(getDestName());
            if (ed != null) {
                return ed;
            }
        }
        // With no Names tree, and no hit in Dests, the result is null.
        if (doc.getNames() == null) {
            return null;
        }
        if (doc.getNames().getDests() != null) {
            return doc.getNames().getDests().lookUp(getDestName());
        }
        return null;
    }

    /**
     * Only bytes, name and page are checked; fit mode and coordinates do not affect the result.
     */
    public final boolean isNullDestination() {
        if (getDestBytes() == null) {
            if (getDestName() == null) {
                if (getPage() == null) {
                    return true;
                }
            }
        }
        return false;
    }

    public final byte[] getDestBytes() {
        return destBytes;
    }

    /**
     * Stores the given array itself, so later changes to it show up when the destination is
     * written.
     */
    public final void setDestBytes(byte[] value) {
        destBytes = value;
    }

    public final String getDestName() {
        return destName;
    }

    public final void setDestName(String value) {
        destName = value;
    }

    public final PageReference getPage() {
        return page;
    }

    public final void setPage(PageReference value) {
        page = value;
    }

    public final FitMode getFitMode() {
        return fitMode;
    }

    public final void setFitMode(FitMode value) {
        fitMode = value;
    }

    public final Nullable<Double> getTop() {
        return _top;
    }

    /**
     * Like the other coordinate setters, this keeps the Nullable instance passed in. Passing an
     * empty Nullable marks the value as absent.
     */
    public final void setTop(Nullable<Double> value) {
        _top = value;
    }

    public final Nullable<Double> getLeft() {
        return _left;
    }

    public final void setLeft(Nullable<Double> value) {
        _left = value;
    }

    public final Nullable<Double> getBottom() {
        return _bottom;
    }

    public final void setBottom(Nullable<Double> value) {
        _bottom = value;
    }

    public final Nullable<Double> getRight() {
        return _right;
    }

    public final void setRight(Nullable<Double> value) {
        _right = value;
    }

    public final Nullable<Double> getZoom() {
        return _zoom;
    }

    public final void setZoom(Nullable<Double> value) {
        _zoom = value;
    }

    /**
     * Exception and error-report messages, picked by index throughout this class and filled once
     * when the class loads.
     */
    private static final String strings[];

    static {
        // Each entry is run through decode in the static initializer, so strings[i] always
        // corresponds to encoded[i].
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // the message keys are stored masked with a rolling five-value XOR
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 73;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

}
