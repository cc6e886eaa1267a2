/*
 * Serializes a document's object graph as PDF syntax on an ImageOutputStream, giving each
 * referenced object an xref entry whose offset is recorded when its writing begins. A full
 * document goes out through writeDocument: header, root object, every pending referenced object,
 * xref section, trailer, startxref offset and end marker. appendNewObjects instead adds an
 * incremental update after a source document's existing bytes, chaining a new xref section whose
 * trailer points back through Prev. All paths share the references map, the current xrefTable and
 * the referencesChanged flag, which together let writePendingReferences repeat until no writable
 * object is left unwritten. Password setup, color-space checks and version checks adjust the
 * trailer, global color space and header before or during writing.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.PdfObjectArray;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import javax.imageio.stream.ImageOutputStream;

import org.joda.time.DateTime;

/**
 * Writes a PDF document.
 * 
 */
@AtalaInternal
public class PdfDocumentWriter {
	/**
	 * Raw output target; writer wraps this same stream, and header patching and appending seek on
	 * it directly.
	 */
	private ImageOutputStream stream;

	private PdfIndentingWriter writer;

	/**
	 * Current xref section; addNewXrefTable replaces it with a new section whose next link is the
	 * old one.
	 */
	private PdfXrefTable xrefTable;

	/**
	 * Printed after the startxref line in both write paths; only setXrefOffset assigns it.
	 */
	private long xrefOffset;

	/**
	 * Maps each written or pending object to its xref entry, keyed by the object itself, with a
	 * DeferredStreamHolder replaced by its deferred stream so the holder and its stream share one
	 * entry.
	 */
	private HashMap<Object, ObjectReference> references = new HashMap<Object, ObjectReference>();

	private double version;

	private DocumentInfo documentInformation = null;

	/**
	 * Set by createReference and addReference; writePendingReferences clears it each pass and
	 * stops iterating the map as soon as it is set, because a write that adds a key changes the
	 * map being iterated.
	 */
	private boolean referencesChanged = false;

	/**
	 * Stays -1 until writeDocumentHeader runs; rewriteDocumentHeader refuses to patch while it is
	 * -1.
	 */
	private long headerOffset = -1;

	private DocumentDescriptor descriptor;

	/**
	 * With color enforcement on, the first RGB or CMYK space accepted becomes this value, and
	 * prepareDocument builds the output intent from it.
	 */
	private ColorSpaceType globalColorspace = ColorSpaceType.NONE;

	/**
	 * Prepared by setPassword with an ID and encryption entry; writeDocument, and buildTrailer
	 * when the source has no trailer, reuse it instead of a fresh one.
	 */
	private PdfTrailer trailer = null;

	private EncryptionSettings encryption;

	/**
	 * Nesting counter: encryption applies only while it is 0, so two suspends need two resumes.
	 */
	int encryptionSuspendCount = 0;

	/**
	 * Assigned only by the static initializer; each of its characters follows '%' on the second
	 * header line.
	 */
	private static char[] binaryComment;

	private List<DocumentReader> peerDocuments;

	private CloneServices cloneServices;

	private EnumSet<Permission> permissions;

	private boolean encryptMetadata;

	private VersionMismatchAction versionMismatchAction = VersionMismatchAction.THROW;

	private URI baseUri;

	OutputIntentProvider outputIntentProvider;

	/**
	 * When true, createReference and hasReference consult peerDocuments for existing entries
	 * first.
	 */
	private boolean usePeerDocumentsForReferences;

	private DateTime signingTime;

	/**
	 * Creates a new instance of PdfDocumentWriter.
	 *	
	 * @param outputStream  
	 * @param doc  
	 */
	public PdfDocumentWriter(ImageOutputStream outputStream,
			DocumentDescriptor doc) {
		permissions = Permission.getDefault();
		setEncryptMetadata(true);
		stream = outputStream;
		writer = new PdfIndentingWriter(stream);
		xrefTable = new PdfXrefTable();
		// A freshly created table gets one add() here, so that entry is taken before
		// createReference allocates any object entry; constructors handed a table use it as
		// passed.
		xrefTable.add();
		descriptor = doc;
		// Must follow the descriptor assignment, since the version is read from the descriptor.
		initVersion();
		setPeerDocuments(new ArrayList<DocumentReader>());
		cloneServices = new CloneServices();
	}

	/**
	 * Creates a new instance of PdfDocumentWriter.
	 *	
	 * @param outputStream  
	 */
	public PdfDocumentWriter(ImageOutputStream outputStream) {
		permissions = Permission.getDefault();
		setEncryptMetadata(true);
		stream = outputStream;
		writer = new PdfIndentingWriter(stream);
		xrefTable = new PdfXrefTable();
		xrefTable.add();
		// NoDocumentDescriptor makes prepareDocument skip its version comparison.
		descriptor = new NoDocumentDescriptor();
		initVersion();
		setPeerDocuments(new ArrayList<DocumentReader>());
		cloneServices = new CloneServices();
	}

	/**
	 * Creates a new instance of PdfDocumentWriter.
	 *	
	 * @param outputStream  
	 * @param xrefTable  
	 */
	public PdfDocumentWriter(ImageOutputStream outputStream, PdfXrefTable xrefTable) {
		permissions = Permission.getDefault();
		setEncryptMetadata(true);
		stream = outputStream;
		writer = new PdfIndentingWriter(stream);
		this.xrefTable = xrefTable;
		descriptor = new NoDocumentDescriptor();
		initVersion();
		setPeerDocuments(new ArrayList<DocumentReader>());
		cloneServices = new CloneServices();
	}

	/**
	 * Creates a new instance of PdfDocumentWriter.
	 *	
	 * @param outputStream  
	 * @param xrefTable  
	 * @param doc  
	 */
	public PdfDocumentWriter(ImageOutputStream outputStream,
			PdfXrefTable xrefTable, DocumentDescriptor doc) {
		permissions = Permission.getDefault();
		setEncryptMetadata(true);
		writer = new PdfIndentingWriter(outputStream);
		stream = outputStream;
		this.xrefTable = xrefTable;
		descriptor = doc;
		initVersion();
		setPeerDocuments(new ArrayList<DocumentReader>());
		cloneServices = new CloneServices();
	}

	/**
	 * 
	 * @return String
	 */
	public String getHeaderString() {
		// The version comes from Double.toString, so version 1.4 ends the header with "1.4".
		return stringTable[23] + Double.toString(version);
	}

	/**
	 *  
	 * @throws IOException
	 */
	public void writeDocumentHeader() throws IOException {
		// Remembers where the header starts so rewriteDocumentHeader can seek back to it later.
		headerOffset = writer.getBaseStream().getStreamPosition();
		writeCommentNoSpace(getHeaderString());
		// The second header line is '%' followed by each binaryComment character, then a line
		// break.
		getWriter().print('%');

		for (char c : binaryComment) {
			getWriter().print(c);
		}

		getWriter().println();
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void rewriteDocumentHeader() throws IOException {
		if(headerOffset == -1)
		{
			throw new PdfException(stringTable[18]);
		}
		// Saved so output resumes where it was after the in-place patch.
		long currentPos = writer.getBaseStream().getStreamPosition();
		String header = getHeaderString();
		writer.getBaseStream().seek(headerOffset + header.length());
		// Only one byte, the last character of the new header, is written, so only a change
		// confined to that character, such as version 1.4 becoming 1.7, can reach the file this
		// way.
		byte headerByte = (byte) header.charAt(header.length()-1);
		writer.getBaseStream().writeByte(headerByte);

		writer.getBaseStream().seek(currentPos);
	}

	/**
	 * 
	 * @param doc  
	 * @param writeHeader  
	 * @throws IOException
	 */
	public void writeDocument(Document doc, boolean writeHeader)
			throws IOException {
		// Runs first, so a version mismatch throws before any byte is written, and output intents
		// and metadata are set on doc before it is serialized.
		prepareDocument(doc);
		if (writeHeader)
			writeDocumentHeader();
		// The root gets its reference before toStream, so the trailer's Root and any object
		// pointing at the catalog share this entry.
		ObjectReference docRef = createReference(doc);
		// The DocMDP permissions are written together with the document.
		if (doc.getPerms() != null && doc.getPerms().getDocMDP() != null)
			doc.getPerms().getDocMDP().setDelayWriting(false);
		doc.toStream(docRef, this);
		// Giving the info dictionary and encryption settings references queues them for
		// writePendingReferences, so they are written as objects the trailer can point to.
		if (getDocumentInformation() != null)
			createReference(getDocumentInformation());
		if (getEncryption() != null)
			createReference(getEncryption());

		// Flushes every object that gained a reference while the root was written but has not been
		// written yet.
		writePendingReferences();

		// The xref section comes only after all objects, when their offsets are known; Size below
		// is the table's entry count.
		getXrefTable().toStream(null, this);
		writer.println(stringTable[21]);

		PdfTrailer trailer;
		if (this.trailer != null) {
			trailer = this.trailer;
		} else {
			trailer = new PdfTrailer();
		}
		// A trailer from setPassword already carries an ID, so an ID is generated here only when
		// the descriptor enforces one and none exists.
		if (descriptor.getEnforceDocumentID()) {
			if (trailer.getID() == null) {
				trailer.generateAndAssignDocumentID();
			}
		}
		trailer.setInfo(documentInformation);
		trailer.setRoot(doc);
		trailer.setSize(getXrefTable().getCount());
		trailer.toStream(null, this);

		writer.println(stringTable[19]);
		writer.println(getXrefOffset());
		writeCommentNoSpace(stringTable[20]);
		// Clone tasks registered for the END_EOF phase run after the end marker is written.
		getCloneServices().processTasks(CloneTaskPhase.END_EOF, this);
	}

	private void initVersion() {
		version = descriptor.getPdfVersion();
	}

	/**
	 * 
	 * @param doc  
	 */
	private void prepareDocument(Document doc) {
		//
		// Check for situations where the writer's version and descriptor's version are not equal
		if (!(descriptor instanceof NoDocumentDescriptor)) {
			// Exact double comparison: a descriptor of 1.4 with setVersion(1.7) called on the
			// writer throws here.
			if (getVersion() != descriptor.getPdfVersion()) {
				throw new PdfException(stringTable[14] + getVersion()
						+ stringTable[13]
						+ descriptor.getPdfVersion());
			}
		}

		if (descriptor.getMakeOutputIntentAnICCColorSpace()
				&& globalColorspace != ColorSpaceType.NONE) {
			// Any existing output intents are replaced by a new array holding a single intent;
			// outputIntentProvider has no default, so it must be set first or this call throws
			// NullPointerException.
			doc.setOutputIntents(new PdfObjectArray());
			OutputIntent oi = getOutputIntentProvider().provideIntent(globalColorspace);
			doc.getOutputIntents().add(oi);
		}

		if (descriptor.getPdfDocumentInformationMustMatchXMP()) {
			// The XMP metadata is built from whatever document information is set at this point,
			// so setDocumentInformation must come before writeDocument.
			doc.setMetadata(new XmpMetadata(getDocumentInformation()));
		}

		if (descriptor.getVisibleFontsMustBeEmbedded()) {
			// Fonts are not embedded here.
		}
	}

	/**
	 * 
	 * @param obj  
	 * @throws IOException
	 */
	public void writeObjectEarly(ObjectSerializer obj) throws IOException {
		// Lets a caller place an object before the main pass; an already written object is
		// skipped, and anything it referenced is flushed right after.
		ObjectReference reference = getReference(obj);
		if (reference.isUnwritten()) {
			obj.toStream(reference, this);
		}
		writePendingReferences();
	}

	/**
	 * 
	 * @param obj  
	 * @throws IOException
	 */
	public void writeObjectEarly(StreamSerializable obj) throws IOException {
		ObjectReference reference = getReference(obj);
		if (reference.isUnwritten()) {
			obj.toStream(reference, this);
		}
		writePendingReferences();
	}

	/**
	 * 
	 * @param text  
	 * @throws IOException
	 */
	public final void writeCommentNoSpace(String text) throws IOException {
		writer.print("");
		writer.println(text);
	}

	/**
	 * 
	 * @param text  
	 * @throws IOException
	 */
	public final void writeComment(String text) throws IOException {
		writer.print(stringTable[15]);
		writer.println(text);
	}

	/**
	 * 
	 * @throws IOException
	 */
	public void writePendingReferences() throws IOException {
		// Repeats full passes over the map until one writes nothing. If writing A creates a
		// reference for B, the pass breaks at once, and the next pass finds B unwritten and writes
		// it. Delayed objects stay unwritten without counting as written, so they never keep the
		// loop going.
		ObjectWriteOptions replaceOptions = new ObjectWriteOptions();
		boolean somethingWritten;
		do {
			somethingWritten = false;
			referencesChanged = false;
			for (Object obj : references.keySet()) {
				ObjectReference reference = findReference(obj);
				if (reference.isUnwritten() && isWritableObject(obj)) {
					somethingWritten = true;
					ObjectSerializer.writeObject(obj, reference, this,
							replaceOptions);
					if (referencesChanged) {
						break;
					}
				}
			}
		} while (somethingWritten);
	}

	/**
	 * 
	 * @return List<DocumentReader>
	 */
	public List<DocumentReader> getPeerDocuments() {
		return peerDocuments;
	}

	/**
	 * 
	 * @param peerDocuments  
	 */
	public void setPeerDocuments(List<DocumentReader> peerDocuments) {
		this.peerDocuments = peerDocuments;
	}

	/**
	 * 
	 * @param object  
	 * @return boolean
	 */
	private boolean hasPeerReference(Object object) {
		// Returns true at the first peer reader that reports the object as referenced; an empty
		// list gives false.
		for (DocumentReader reader : getPeerDocuments()) {
			if (reader.isReferencedObject(object))
				return true;
		}
		return false;
	}

	/**
	 * 
	 * @return CloneServices
	 */
	public final CloneServices getCloneServices() {
		return cloneServices;
	}

	/**
	 * 
	 * @param cloneServices  
	 */
	public void setCloneServices(CloneServices cloneServices) {
		this.cloneServices = cloneServices;
	}

	/**
	 * 
	 * @param obj  
	 * @return boolean
	 */
	private boolean isWritableObject(Object obj) {
		// A DelayableObject is held back while its delay flag is set; writeDocument clears the
		// DocMDP flag so that object goes out with the document.
		if (obj instanceof DelayableObject) {
			DelayableObject dobj = (DelayableObject) obj;
			return !dobj.getDelayWriting();
		}
		return true;

	}

	/**
	 * 
	 * @param source  
	 * @throws IOException
	 */
	public void appendNewObjects(DocumentReader source) throws IOException {
		appendNewObjects(source, true);
	}

	/**
	 * 
	 * @param source  
	 * @param fixTrailer  
	 * @throws IOException
	 */
	public void appendNewObjects(DocumentReader source, boolean fixTrailer)
			throws IOException {
		// Hands this writer's reference map to the source to fill before anything new is written.
		if (fixTrailer) {
			source.copyReferencedObjects(references);
		}
		// The new section must be chained to the previous one, as addNewXrefTable does, because
		// the trailer's Prev comes from that previous section.
		if (xrefTable.getNext() == null) {
			throw new RuntimeException(stringTable[3]);
		}

		// Seeks to the current end, so the update follows the existing bytes instead of
		// overwriting them.
		getWriter().getBaseStream().seek(getWriter().getBaseStream().length());
		getWriter().println();
		writePendingReferences();
		PdfTrailer trailer = buildTrailer(source);
		// The update keeps the source's form: an xref stream, which needs its own object reference
		// before it is written, or a classic table followed by a trailer dictionary.
		if (xrefTable.fromXrefStream()) {
			XrefStream xr = XrefStream.createFrom(this, trailer);

			// Assign the xref stream a reference.
			getReference(xr);
			xrefTable.removeRootLink();
			xr.toStream(null, this);
		} else {
			xrefTable.toStream(null, this);
			getWriter().println(stringTable[5]);
			trailer.toStream(null, this);
		}
		getWriter().println(stringTable[4]);
		getWriter().println(getXrefOffset());
		writeCommentNoSpace(stringTable[2]);
		getCloneServices().processTasks(CloneTaskPhase.END_EOF, this);
	}

	/**
	 * 
	 * @param source  
	 * @return PdfTrailer
	 */
	private PdfTrailer buildTrailer(DocumentReader source) {
		PdfTrailer trailer = null;
		PdfTrailer sourceTrailer = source.getTrailer();
		if (sourceTrailer != null) {
			// The source trailer is cloned and given a new ID, so the source's own trailer object
			// is left unchanged.
			trailer = (PdfTrailer) sourceTrailer.clone();
			trailer.generateAndAssignDocumentID();
			if (trailer.getExtraEntries().get(stringTable[7])!= null) {
			trailer.getExtraEntries().remove(stringTable[9]);
			}
		} else {
			if (this.trailer != null) {
				trailer = this.trailer;
			} else {
				trailer = new PdfTrailer();
			}
		}
		if (documentInformation != null) {
			trailer.setInfo(documentInformation);
		}
		trailer.setRoot(source.getCatalog());
		trailer.setSize(getXrefTable().getCount());
		// A previous section with no positive original offset cannot be linked back to, so the
		// update is aborted.
		long offset = xrefTable.getNext().getOriginalStreamOffset();
		if (offset <= 0) {
			throw new RuntimeException(stringTable[8]);
		}
		trailer.setPrev((int) offset);
		return trailer;
	}

	/**
	 * 
	 * @param object  
	 * @return boolean
	 */
	public boolean hasReference(Object object) {
		// With peer lookup on, a peer's answer is returned without registering anything; with it
		// off, an object a peer references gets a new local entry through getReference before true
		// is returned.
		if (findReference(object) != null)
			return true;
		if (getUsePeerDocumentsForReferences()) {
			return hasPeerReference(object);
		}
		if (hasPeerReference(object)) {
			getReference(object);
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param object  
	 * @throws IOException
	 */
	public void beginWritingReferenceableObject(Object object)
			throws IOException {
		// Records the current stream position as the object's offset; a reference that is no
		// longer unwritten makes the call throw, naming the object's class, ID and generation.
		ObjectReference reference = getReference(object);
		if (reference.isUnwritten()) {
			reference.setOffset(writer.getBaseStream().getStreamPosition());
			return;
		}
		throw new IllegalArgumentException(stringTable[10]
				+ object.getClass().getName()
				+ stringTable[11]
				+ reference.getID() + stringTable[12]
				+ reference.getGeneration());
	}

	/**
	 * 
	 * @param object  
	 * @return ObjectReference
	 */
	public final ObjectReference getReference(Object object) {
		ObjectReference reference = findReference(object);
		if (reference == null) {
			reference = createReference(object);
		}
		return reference;
	}

	/**
	 * 
	 * @param object  
	 * @return ObjectReference
	 */
	private final ObjectReference findReference(Object object) {
		// Unwraps the same way as createReference and addReference, so lookups hit the key those
		// stored.
		if (object instanceof DeferredStreamHolder) {
			object = ((DeferredStreamHolder) object).getDeferredStream();
		}

		return references.get(object);
	}

	/**
	 * 
	 * @param object  
	 * @return ObjectReference
	 */
	private final ObjectReference createReference(Object object) {
		//
		// If we're supposed to check peer documents, do so.
		if (getUsePeerDocumentsForReferences()) {
			// A peer's entry is returned as found and is stored neither in references nor in
			// xrefTable, so a later findReference for the object still misses.
			for (DocumentReader reader : getPeerDocuments()) {
				ObjectReference xref = reader.getXrefEntry(object);
				if (xref != null) {
					return xref;
				}
			}
		}

		if (object instanceof DeferredStreamHolder) {
			object = ((DeferredStreamHolder) object).getDeferredStream();
		}

		// Unlike getReference, this does not look in the map first; the new entry is marked in use
		// with offset -1 until writing begins.
		ObjectReference reference = xrefTable.add();
		reference.setIsFree(false);
		reference.setOffset(-1);

		references.put(object, reference);
		referencesChanged = true;
		return reference;
	}

	/**
	 * 
	 * @param object  
	 * @param reference  
	 * @return ObjectReference
	 */
	public final ObjectReference addReference(Object object,
			ObjectReference reference) {
		if (object instanceof DeferredStreamHolder) {
			object = ((DeferredStreamHolder) object).getDeferredStream();
		}

		// The caller's reference keeps its ID and generation; it is marked in use and its offset
		// reset so the object is written again.
		xrefTable.add(reference);
		reference.setIsFree(false);
		reference.setOffset(-1);

		references.put(object, reference);
		referencesChanged = true;
		return reference;
	}

	/**
	 * 
	 * @param version  
	 * @throws IOException
	 */
	public void conditionallyThrowOnBadVersion(double version)
			throws IOException {
		// Checked in order: IGNORE, an unset version of 0 or less, and a requested version not
		// above the current one all return quietly. With 1.4 current and 1.6 requested, THROW
		// raises an exception and REWRITE sets 1.6 and patches the header; any other action does
		// nothing.
		if (getVersionMismatchAction() == VersionMismatchAction.IGNORE)
			return;
		if (!(this.version > 0))
			return;
		if (!(version > this.version))
			return;
		if (getVersionMismatchAction() == VersionMismatchAction.THROW) {
			throw new IllegalArgumentException(
					stringTable[16] + version
							+ stringTable[17] + this.version);
		}
		if (getVersionMismatchAction() == VersionMismatchAction.REWRITE) {
			setVersion(version);
			rewriteDocumentHeader();
		}
	}

	public void addNewXrefTable() {
		// The new section starts with one entry taken, points to the old section and keeps its
		// xref stream flag; references created afterwards go into it.
		PdfXrefTable newTable = new PdfXrefTable();
		newTable.add();
		newTable.setNext(xrefTable);
		newTable.setFromXrefStream(xrefTable.fromXrefStream());
		xrefTable = newTable;
	}

	/**
	 * 
	 * @return ColorSpaceType
	 */
	public final ColorSpaceType getGlobalColorspace() {
		return globalColorspace;
	}

	/**
	 * 
	 * @param globalColorspace  
	 */
	public final void setGlobalColorspace(ColorSpaceType globalColorspace) {
		this.globalColorspace = globalColorspace;
	}

	/**
	 * 
	 * @param cs  
	 * @return boolean
	 */
	private boolean isSupportedColorspace(ColorSpaceType cs) {
		// DEVICE_GRAY is the only space accepted regardless of the global one.
		switch (cs) {
		case DEVICE_GRAY:
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param cs  
	 * @return boolean
	 */
	public boolean areColorSettingsAcceptable(ColorSpaceType cs) {
		// With enforcement on, the first RGB or CMYK space becomes global and is accepted. Later
		// the same space is accepted, the other of the two is refused, and any further type throws
		// PdfException unless it equals globalColorspace.
		if (!descriptor.getEnforceColorProfileSettings())
			return true;
		if (cs == ColorSpaceType.NONE)
			return false; // None-specified is not considered acceptable.
		if (isSupportedColorspace(cs)) {
			return true;
		}
		//
		// With no global colorspace yet, an RGB or CMYK space becomes the
		// global one.
		if (globalColorspace == ColorSpaceType.NONE
				&& (cs == ColorSpaceType.DEVICE_RGB || cs == ColorSpaceType.DEVICE_CMYK)) {
			globalColorspace = cs;
			return true;
		}
		if (globalColorspace == cs) {
			return true;
		}
		if (cs == ColorSpaceType.DEVICE_RGB || cs == ColorSpaceType.DEVICE_CMYK)
			return false;
		if (cs == ColorSpaceType.DEVICE_GRAY) {
			return true;
		}
		throw new PdfException(stringTable[0]
				+ cs.nameString());
	}

	/**
	 * 
	 * @param <T>
	 * @param orig  
	 * @param replacement  
	 * @param input  
	 * @param output  
	 * @return T
	 */
	public static <T> T replaceReferencedObject(T orig, T replacement,
			DocumentReader input, PdfDocumentWriter output) {
		// A replacement that already has a reference in output is returned unchanged; otherwise it
		// takes over orig's entry in input.
		if (output.hasReference(replacement)) {
			return replacement;
		}
		ObjectReference origReference = input.getXrefEntry(orig);
		return replaceReferencedObject(orig, replacement, origReference, output);
	}

	/**
	 * 
	 * @param <T>
	 * @param orig  
	 * @param replacement  
	 * @param origReference  
	 * @param output  
	 * @return T
	 */
	public static <T> T replaceReferencedObject(T orig, T replacement,
			ObjectReference origReference, PdfDocumentWriter output) {
		// The new reference copies orig's ID and generation; a null origReference makes getID
		// throw NullPointerException.
		ObjectReference reference = new ObjectReference(
				origReference.getID(), 0,
				origReference.getGeneration());
		reference.setIsFree(false);
		output.addReference(replacement, reference);
		return replacement;
	}

	/**
	 * 
	 * @param userPassword  
	 * @param ownerPassword  
	 */
	public void setPassword(String userPassword, String ownerPassword) {
		// A missing owner password falls back to the user password; a null user password drops the
		// prepared trailer and returns.
		if (ownerPassword == null)
			ownerPassword = userPassword;
		if (userPassword == null) {
			trailer = null;
			return;
		}

		// The trailer and its ID exist before computeEncryptionKeys, which receives that trailer.
		trailer = new PdfTrailer();
		trailer.generateAndAssignDocumentID();
		encryption = createEncryption();
		EncryptionKeys.computeEncryptionKeys(ownerPassword, userPassword,
				encryption, trailer);
		trailer.setEncrypt(encryption);
	}

	/**
	 * 
	 * @return EncryptionSettings
	 */
	private EncryptionSettings createEncryption() {
		EncryptionSettings settings = new EncryptionSettings();
		settings.setFilter(stringTable[22]);
		settings.setV(2);
		settings.setLength(128);
		settings.setR(3);
		// Copying keeps the reserved flags added next out of the writer's own permission set.
		EnumSet<Permission> outputPerm = EnumSet.copyOf(getPermissions());
		outputPerm.addAll(Permission.getAllReserved());
		settings.setP(outputPerm);

		settings.setEncryptMetadata(getEncryptMetadata());
		return settings;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean isEncrypting() {
		if (encryption == null) {
			return false;
		}
		if (encryptionSuspendCount == 0) {
			return true;
		}
		return false;
	}

	public void suspendEncryption() {
		encryptionSuspendCount++;
	}

	public void resumeEncryption() {
		// Each resume must match an earlier suspend; dropping below 0 throws PdfException.
		encryptionSuspendCount--;
		if (encryptionSuspendCount < 0) {
			throw new PdfException(stringTable[1]);
		}
	}

	/**
	 * 
	 * @return Encryption
	 */
	public EncryptionSettings getEncryption() {
		return encryption;
	}

	/**
	 * 
	 * @return EnumSet<Permission>
	 */
	public final EnumSet<Permission> getPermissions() {
		return permissions;
	}

	/**
	 * 
	 * @param permissions  
	 */
	public final void setPermissions(EnumSet<Permission> permissions) {
		// Stores a copy, so later changes to the caller's set do not affect this writer.
		this.permissions = EnumSet.copyOf(permissions);
	}

	/**
	 * 
	 * @return boolean
	 */
	public final boolean getEncryptMetadata() {
		return encryptMetadata;
	}

	/**
	 * 
	 * @param encryptMetadata  
	 */
	public final void setEncryptMetadata(boolean encryptMetadata) {
		this.encryptMetadata = encryptMetadata;
	}

	/**
	 * 
	 * @return PdfXrefTable
	 */
	public final PdfXrefTable getXrefTable() {
		return xrefTable;
	}

	/**
	 * 
	 * @return PdfIndentingWriter
	 */
	public final PdfIndentingWriter getWriter() {
		return writer;
	}

	/**
	 * 
	 * @return long
	 */
	public final long getXrefOffset() {
		return xrefOffset;
	}

	/**
	 * 
	 * @param xrefOffset  
	 */
	public final void setXrefOffset(long xrefOffset) {
		this.xrefOffset = xrefOffset;
	}

	/**
	 * 
	 * @return double
	 */
	public final double getVersion() {
		return version;
	}

	/**
	 * 
	 * @param value  
	 */
	public final void setVersion(double value) {
		// Values below 1.0, such as 0.9, are rejected; 1.0 itself is accepted.
		if (value < 1.0) {
			throw new IllegalArgumentException(stringTable[6]);
		}
		version = value;
	}

	/**
	 * 
	 * @return DocumentInfo
	 */
	public final DocumentInfo getDocumentInformation() {
		return documentInformation;
	}

	/**
	 * 
	 * @param value  
	 */
	public final void setDocumentInformation(DocumentInfo value) {
		documentInformation = value;
	}

	/**
	 * 
	 * @return DocumentDescriptor
	 */
	public final DocumentDescriptor getDocumentDescriptor() {
		return descriptor;
	}

	/**
	 * 
	 * @return VersionMismatchAction
	 */
	public final VersionMismatchAction getVersionMismatchAction() {
		return versionMismatchAction;
	}

	/**
	 * 
	 * @param versionMismatchAction  
	 */
	public final void setVersionMismatchAction(
			VersionMismatchAction versionMismatchAction) {
		this.versionMismatchAction = versionMismatchAction;
	}

	/**
	 * 
	 * @return URI
	 */
	public final URI getBaseUri() {
		return baseUri;
	}

	/**
	 * 
	 * @param baseUri  
	 */
	public final void setBaseUri(URI baseUri) {
		this.baseUri = baseUri;
	}

	/**
	 * 
	 * @return OutputIntentProvider
	 */
	public final OutputIntentProvider getOutputIntentProvider() {
		return outputIntentProvider;
	}

	/**
	 * 
	 * @param outputIntentProvider  
	 */
	public final void setOutputIntentProvider(
			OutputIntentProvider outputIntentProvider) {
		this.outputIntentProvider = outputIntentProvider;
	}

	/**
	 * 
	 * @return boolean
	 */
	public final boolean getUsePeerDocumentsForReferences() {
		return usePeerDocumentsForReferences;
	}

	/**
	 * 
	 * @param value  
	 */
	public final void setUsePeerDocumentsForReferences(boolean value) {
		usePeerDocumentsForReferences = value;
	}

	/**
	 * 
	 * @return DateTime
	 */
	public final DateTime getSigningTime() {
		return signingTime;
	}

	/**
	 * 
	 * @param signingTime  
	 */
	public final void setSigningTime(DateTime signingTime) {
		this.signingTime = signingTime;
	}
	
	private static final String[] stringTable;
	static {
		// Fills a 24-slot table of strings used by the methods above, then assigns stringTable and
		// binaryComment; this runs once, before any instance exists.
		String[] table = new String[24]; // Number of strings
		String[] array = table;
		int current = 0; // The next index to store the decrypted string
		String sval = "";
		int previous = -1;
		main: while (true) {
			int mode = previous;
			char[] dcarr = sval.toCharArray();
			int length = dcarr.length;
			int i = 0;
			int alength = length;
			char[] array2 = dcarr;
			// A character is transformed only on passes where decodeNext is set; the loop
			// alternates between transforming one character and checking whether the end of the
			// string has been reached.
			boolean decodeNext = length == 1;
			while (true) {
				if (decodeNext) {
					char[] target = array2;
					int pos = i;
					while (true) {
						char c = target[pos];
						int key;
						// The character at position i is combined by XOR with one of five fixed
						// keys chosen by i % 5, and i then moves to the next character.
						switch (i % 5) {
						case 0:
							key = 39;
							break;
						case 1:
							key = 118;
							break;
						case 2:
							key = 37;
							break;
						case 3:
							key = 6;
							break;
						default:
							key = 71;
							break;
						}
						target[pos] = (char) (c ^ key);
						i += 1;
						if (alength != 0) {
							break;
						}
						target = array2;
						pos = alength;
					}
					decodeNext = false;
					continue;
				}
				// Once every character is processed, the string is interned and stored at
				// table[current], and mode selects the next slot.
				if (alength <= i) {
					String ns = new String(array2).intern();
					// previous starts at -1, so the default branch fills slot 0 and sets mode 0;
					// mode 0 fills slot 1 and so on, up to mode 22, which fills slot 23, all 24
					// slots.
					switch (mode) {
					case 0:
						array[current] = ns;
						array = table;
						current = 2;
						sval = "";
						previous = 1;
						continue main;
					case 1:
						array[current] = ns;
						array = table;
						current = 3;
						sval = "";
						previous = 2;
						continue main;
					case 2:
						array[current] = ns;
						array = table;
						current = 4;
						sval = "";
						previous = 3;
						continue main;
					case 3:
						array[current] = ns;
						array = table;
						current = 5;
						sval = "";
						previous = 4;
						continue main;
					case 4:
						array[current] = ns;
						array = table;
						current = 6;
						sval = "";
						previous = 5;
						continue main;
					case 5:
						array[current] = ns;
						array = table;
						current = 7;
						sval = "";
						previous = 6;
						continue main;
					case 6:
						array[current] = ns;
						array = table;
						current = 8;
						sval = "";
						previous = 7;
						continue main;
					case 7:
						array[current] = ns;
						array = table;
						current = 9;
						sval = "";
						previous = 8;
						continue main;
					case 8:
						array[current] = ns;
						array = table;
						current = 10;
						sval = "";
						previous = 9;
						continue main;
					case 9:
						array[current] = ns;
						array = table;
						current = 11;
						sval = "";
						previous = 10;
						continue main;
					case 10:
						array[current] = ns;
						array = table;
						current = 12;
						sval = "";
						previous = 11;
						continue main;
					case 11:
						array[current] = ns;
						array = table;
						current = 13;
						sval = "";
						previous = 12;
						continue main;
					case 12:
						array[current] = ns;
						array = table;
						current = 14;
						sval = "";
						previous = 13;
						continue main;
					case 13:
						array[current] = ns;
						array = table;
						current = 15;
						sval = "";
						previous = 14;
						continue main;
					case 14:
						array[current] = ns;
						array = table;
						current = 16;
						sval = "";
						previous = 15;
						continue main;
					case 15:
						array[current] = ns;
						array = table;
						current = 17;
						sval = "";
						previous = 16;
						continue main;
					case 16:
						array[current] = ns;
						array = table;
						current = 18;
						sval = "";
						previous = 17;
						continue main;
					case 17:
						array[current] = ns;
						array = table;
						current = 19;
						sval = "";
						previous = 18;
						continue main;
					case 18:
						array[current] = ns;
						array = table;
						current = 20;
						sval = "";
						previous = 19;
						continue main;
					case 19:
						array[current] = ns;
						array = table;
						current = 21;
						sval = "";
						previous = 20;
						continue main;
					case 20:
						array[current] = ns;
						array = table;
						current = 22;
						sval = "";
						previous = 21;
						continue main;
					case 21:
						array[current] = ns;
						array = table;
						current = 23;
						sval = "";
						previous = 22;
						continue main;
					case 22:
						array[current] = ns;
						// The finished table becomes stringTable only after every slot has been
						// filled.
						stringTable = table;
						binaryComment = new char[] { };
						break main;
					default:
						array[current] = ns;
						array = table;
						current = 1;
						sval = "";
						previous = 0;
						continue main;
					}
				}
				decodeNext = true;
			}
		}
	}
}
