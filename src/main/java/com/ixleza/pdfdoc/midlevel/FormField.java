/*
 * Holds the entries of a widget form field as typed properties that the document reader and writer
 * move to and from PDF objects. The constructor tags the object as a WIDGET annotation with
 * highlight mode I. The two overrides route one property on read through a string-or-stream
 * setter, and write the rich value as either text or a stream. The RV setters keep the string and
 * the stream from both being set, and getFieldFullName walks the parent chain to build a dotted
 * name.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

/** Represents a display control/form field.
 */
@AtalaInternal
public class FormField extends ActionTarget {
	private AppearanceCharacteristics mk;
	private FieldType ft;
	/**
	 * Starts at I, the same value defaultH returns and the constructor sets again.
	 */
	private HighlightMode h = HighlightMode.I;
	private FieldParent parent;
	/* The partial name of the field. */
	private String t;
	/* The alternate field name (TU entry). */
	private String tu;
	/* The TM entry. */
	private String tm;
	/**
	 * Never null, because setFf replaces a null argument with an empty set.
	 */
	private EnumSet<FormFieldFlag> flags = EnumSet.noneOf(FormFieldFlag.class);
	private String da;
	private String ds;
	
	private TextJustification q;
	
	private String richValue;
	private RichTextStream richValueStream;
	
	/**
	 * Property names that reading and writing compare against; each entry is produced by decode
	 * when the class is initialized.
	 */
	private static final String[] keys = { decode(""), decode(""), decode(""), decode("") };
	
	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		// Each char is XORed with a key chosen by its position modulo 5, so the same five keys
		// repeat along the string; the result is interned, so equal decoded names share one String
		// instance.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 11;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 119;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	public FormField() {
		super();
		setAnnotSubType(AnnotationSubType.WIDGET);
		setH(HighlightMode.I);
	}

	@Override
	protected boolean initializePropertyFromRealizedObject(DocumentReader source, String propertyName, PropertyAccessor property, ObjectWriteOptions objectWriteOptions, Object result) {
		Class<? extends FormField> fieldClass = getClass();
		// Only the property named by keys[2] is handled here, by passing accessors for the
		// properties named by keys[1] and keys[0] to the string-or-stream helper and returning its
		// answer; every other name goes to the superclass.
		if (propertyName.equals(FormField.keys[2])) {
			return ObjectSerializer.setStringOrStreamProperty(
					PropertyAccessor.fromName(fieldClass, FormField.keys[1]), PropertyAccessor.fromName(fieldClass, FormField.keys[0]), this, result);
		} else {
			return super.initializePropertyFromRealizedObject(source, propertyName, property, objectWriteOptions, result);
		}
	}
	
	@Override
	protected boolean writeCustomProperty(String key, Object target, ObjectWriteOptions writeOptions, HashMap<String,PdfSerializable> writtenObjects, ObjectReference associatedReference, PdfDocumentWriter dw) throws IOException {
		// Returning false when neither rich value form is set tells the caller nothing was written
		// for this key, so no name is emitted without a value.
		if (key.equals(FormField.keys[3])) {
			if (this.getRV() == null && this.getRVStream() == null) {
				return false;
			}
			ObjectSerializer.writeName(key, associatedReference, dw);
			// A stream value gets a reference from the writer before writeObject runs; a plain
			// string needs none.
			if (this.getRVStream() != null) {
				dw.getReference(this.getRVStream());
			}
			// The string is used when present; setRV and setRVStream each clear the other when
			// given a non-null value, so only one of them is set at a time.
			Object value = this.getRV();
			if (value == null) {
				value = this.getRVStream();
			}
			ObjectSerializer.writeObject(value, associatedReference, dw, writeOptions);
			return true;				
		}
		return super.writeCustomProperty(key, target, writeOptions, writtenObjects, associatedReference, dw);
	}

	/** The appearance characteristics (MK) dictionary of the widget.
	 */
	@PdfProperty(flags = 4)
	public final AppearanceCharacteristics getMK() {
		return mk;
	}

	public final void setMK(AppearanceCharacteristics mk) {
		this.mk = mk;
	}

	/** A name indicating the field type.
	 */
	@PdfProperty(flags = 40)
	public final FieldType getFT() {
		return ft;
	}

	public final void setFT(FieldType ft) {
		this.ft = ft;
	}

	/** The highlighting mode of the annotation.
	 */
	@PdfProperty(flags = 12)
	public final HighlightMode getH() {
		return h;
	}

	public final void setH(HighlightMode h) {
		this.h = h;
	}
	
	public static HighlightMode defaultH() {
		return HighlightMode.I;
	}
	
	@Override
	public FieldParent loadParent() {
		return this.getParent();
	}

	/** A reference to the field's parent.
	 * 
	 * @return a parent dictionary, or null if none is set
	 */
	@PdfProperty(flags = 5)
	public final FieldParent getParent() {
		return parent;
	}

	public final void setParent(FieldParent value) {
		parent = value;
	}

	/** The partial name of the field.
	 */
	@PdfProperty(flags = 4)
	public final String getT() {
		return t;
	}
	
	public final void setT(String value) {
		t = value;
	}
	
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTU() {
		return tu;
	}

	public final void setTU(String value) {
		tu = value;
	}
	
	@PdfProperty(flags = 4, version = 1.3)
	public final String getTM() {
		return tm;
	}

	public final void setTM(String value) {
		tm = value;
	}
	
	@PdfProperty(flags = 548, elementClass = FormFieldFlag.class)
	public final EnumSet<FormFieldFlag> getFf() {
		return flags;
	}

	public final void setFf(EnumSet<FormFieldFlag> value) {
		// Null resets to an empty set; otherwise a filtered copy is stored, so later changes to
		// the caller's set do not reach this field.
		if (value == null) {
			flags = EnumSet.noneOf(FormFieldFlag.class);
		} else {
			// keep only the flags this field type allows
			EnumSet<FormFieldFlag> kept = EnumSet.copyOf(value);
			// Example: if getLegalFlags held only flags X and Y and value held X and Z, the
			// complement contains Z, which is removed, leaving just X; with the base getLegalFlags
			// returning every flag, nothing is removed.
			kept.removeAll(EnumSet.complementOf(this.getLegalFlags()));
			flags = kept;
		}
	}
	
	public static EnumSet<FormFieldFlag> defaultFf() {
		return EnumSet.noneOf(FormFieldFlag.class);
	}

	/**
	 * Subclasses narrow what setFf accepts by overriding this; here every flag is legal.
	 */
	protected EnumSet<FormFieldFlag> getLegalFlags() {
		return FormFieldFlag.all();
	}
	
	/** Default appearance string.
	 * @return a string that may be null.
	 */
	@PdfProperty(flags = 36)
	public final String getDA() {
		return da;
	}
	
	public final void setDA(String value) {
		da = value;
	}
	
	@PdfProperty(flags = 4, version = 1.5)
	public final String getDS() {
		return ds;
	}
	
	public final void setDS(String value) {
		ds = value;
	}
	
	/** Text justification used in displaying text.
	 */
	@PdfProperty(flags = 516)
	public final TextJustification getQ() {
		return q;
	}
	
	public final void setQ(TextJustification value) {
		q = value;
	}
	
	public static TextJustification defaultQ() {
		return TextJustification.LEFT_JUSTIFIED;
	}
	
	@PdfProperty(flags = 6, version = 1.5)
	public final String getRV() {
		return richValue;
	}
	
	public final void setRV(String value) {
		// A non-null string drops any stream so the rich value has one form; setting null leaves
		// an existing stream in place.
		richValue = value;
		if (value != null && richValueStream != null) {
			richValueStream = null;
		}
	}
	
	public final RichTextStream getRVStream() {
		return richValueStream;
	}
	
	public final void setRVStream(RichTextStream value) {
		// Mirror of setRV: a non-null stream drops the string.
		richValueStream = value;
		if (value != null && richValue != null) {
			richValue = null;
		}
	}	
	
	/** Gets the fully qualified name of this field, with the parents' names
	 *  joined by dots.
	 * 
	 * @return The full name of the field
	 */
	public String getFieldFullName() {
		// Example: T "city" under a parent with T "address" under one with T "form" gives "city",
		// then "address.city", then "form.address.city".
		return buildFullName(this);
	}
	
	private static String buildFullName(FormField field) {
		StringBuilder name = new StringBuilder();
		appendFieldName(field, name);
		return name.toString();
	}
	
	private static void appendFieldName(FormField field, StringBuilder name) {
		// A null or empty T adds nothing, so a field without its own name yields a result that
		// starts with its parent's name and has no trailing dot.
		if (field.getT() != null && field.getT().length() > 0)
			name.append(field.getT());
		// The walk continues only while TypeCast.as yields a FieldDictionary; a null result ends
		// the name.
		FieldDictionary parent = (FieldDictionary) TypeCast.as(field.getParent(), FieldDictionary.class);
		if (parent != null)
			appendParentName(parent, name);
	}
	
	private static void appendParentName(FieldDictionary parent, StringBuilder name) {
		// The separator goes in only when something already follows it, so an empty name so far
		// gets no dot.
		if (name.length() > 0)
			name.insert(0, '.');
		if (parent.getT() != null && parent.getT().length() > 0)
			name.insert(0, parent.getT());
		// Recurses upward, each level prepending its own name, until a parent is null or not a
		// FieldDictionary.
		FieldDictionary grandParent = (FieldDictionary) TypeCast.as(parent.getParent(), FieldDictionary.class);
		if (grandParent != null)
			appendParentName(grandParent, name);
	}
}
