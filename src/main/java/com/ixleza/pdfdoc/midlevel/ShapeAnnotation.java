/*
 * Models a square or circle annotation whose subtype is switched by setDrawAsEllipse, with an
 * interior color kept either as a Color or as a raw number array. useICArray picks which form
 * writeCustomProperty emits: setIC switches to the Color, while setICArray and the constructors
 * switch to the array. Reading a number array for the property named by propertyKeys[3] stores it
 * and sets initializedIC. The RD rectangle is written only when it is non-empty.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.products.AtalaInternal;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;

/** Rectangle or ellipse annotation.
 */
@AtalaInternal
public class ShapeAnnotation extends AnnotationMemo {
	private boolean drawAsEllipse = false;
	/**
	 * Alpha 0 makes the default fully transparent black, which writeCustomProperty treats as
	 * absent when the Color form is used.
	 */
	Color ic = new Color(0, true);
	private boolean initializedIC;
	/**
	 * Null until set or read; with useICArray on and no array, nothing is written for the color
	 * key.
	 */
	private double[] icArray;
	private boolean useICArray;
	private BorderEffect borderEffect = null;
	/**
	 * The all-zero default counts as empty, so no entry is written until a rectangle with positive
	 * width and height is set.
	 */
	private Rectangle2D.Float rectDiff = new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F);
	
	private static final String[] propertyKeys = { decode(""), decode(""), decode(""), decode("") };
	
	/** XOR-decodes a stored string. */
	private static String decode(String encoded) {
		// Each char is XORed with a key chosen by its position modulo 5, so five keys repeat along
		// the string; the result is interned.
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 44;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 63;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
	
	protected ShapeAnnotation(Rectangle2D.Float rect, boolean drawAsEllipse) {
		super();
		setRect(rect);
		setDrawAsEllipse(drawAsEllipse);
		setUseICArray(true);
	}

	public ShapeAnnotation(Rectangle2D.Float rect) {
		this(rect, false);
		setUseICArray(true);
	}

	public ShapeAnnotation() {
		this(new Rectangle2D.Float(0.0F, 0.0F, 0.0F, 0.0F), false);
	}

	@Override
	protected boolean writeCustomProperty(String key, Object target, ObjectWriteOptions writeOptions, HashMap<String,PdfSerializable> writtenObjects, ObjectReference associatedReference, PdfDocumentWriter dw) throws IOException {
		// For the color key, the array form writes the stored numbers; the Color form passes alpha
		// != 0 to writeColorOptional, so the default transparent color counts as not present.
		if (key.equals(ShapeAnnotation.propertyKeys[2])) {
			if (this.getUseICArray()) {
				if (this.icArray == null) {
					return false;
				}
				ObjectSerializer.writeName(key, associatedReference, dw);
				ObjectSerializer.writeArray(this.icArray, associatedReference, dw, writeOptions);
				return true;
			} else {
				return ObjectSerializer.writeColorOptional(key, this.ic, associatedReference, dw, this.ic.getAlpha() != 0, writeOptions);
			}
		} else if (key.equals(ShapeAnnotation.propertyKeys[1])) {
			// Rectangle2D.isEmpty is true when width or height is zero or less; for example,
			// (0,0,0,0) returns false and writes nothing.
			if (this.rectDiff.isEmpty()) {
				return false;
			}
			// The name emitted here is propertyKeys[0], printed straight to the writer, not the
			// key that was passed in.
			dw.getWriter().print(ShapeAnnotation.propertyKeys[0]);
			ObjectSerializer.rectangleFloatWriter(rectDiff, associatedReference, dw, writeOptions);
			return true;
		}
		return super.writeCustomProperty(key, target, writeOptions, writtenObjects, associatedReference, dw);		
	}

	@Override
	protected void initializeProperty(DocumentReader source, String propertyName, PropertyAccessor property, ObjectWriteOptions objectWriteOptions, PdfObject targetValue, boolean objectIsRealized, PdfDictionary dict, ObjectReference ownReference) {
		if (propertyName.equals(ShapeAnnotation.propertyKeys[3])) {
			// Only a value that reads as an Object[] and converts to a double array is captured;
			// anything else falls through to the superclass.
			Object result = ObjectSerializer.fromFilePdfObject(source, targetValue, objectIsRealized, ownReference);
			if (result instanceof Object[]) {
				double[] arr = ObjectSerializer.doubleArrayFromArrayOfPdfNumber(result);
				if (arr != null) {
					this.icArray = arr;
					setUseICArray(true);
					initializedIC = true;
					return;
				}
			}			
		}
		super.initializeProperty(source, propertyName, property, objectWriteOptions, targetValue, objectIsRealized, dict, ownReference);
	}

	/** Sets whether or not to draw as an ellipse
	 * 
	 * @param drawAsEllipse
	 */
	public final void setDrawAsEllipse(boolean drawAsEllipse) {
		this.drawAsEllipse = drawAsEllipse;
		// The subtype is what getDrawAsEllipse reads back, not the drawAsEllipse field.
		setAnnotSubType(
				this.drawAsEllipse ? AnnotationSubType.CIRCLE
						: AnnotationSubType.SQUARE);
	}

	public final boolean getDrawAsEllipse() {
		// True only for CIRCLE, so a subtype set by other means is reflected here too.
		return getSubtype() == AnnotationSubType.CIRCLE;
	}

	/** Gets a color value.  The color is used for the fill color when
	 *  the shape is drawn.
	 * @return a color associated with the shape
	 */
	@PdfProperty(flags = 6, version = 1.4)
	public final Color getIC() {
		return ic;
	}
	
	/** Sets the color value for the shape.  The default is fully transparent black.
	 *  This method sets useICArray to false, so the color is used instead of the array.
	 * @param c a color
	 */
	public final void setIC(Color c) {
		ic = c;
		setUseICArray(false);
	}
	
	public final double[] getICArray() {
		return icArray;
	}
	
	public final void setICArray(double[] values) {
		icArray = values;
		setUseICArray(true);
	}

	public final boolean getUseICArray() {
		return useICArray;
	}
	
	public final void setUseICArray(boolean value) {
		useICArray = value;
	}
	
	public final boolean getInitializedIC() {
		// True only after initializeProperty took a number array from the file; the setters never
		// change it.
		return initializedIC;
	}
	
	@PdfProperty(flags = 4, version = 1.5)
	public final BorderEffect getBE() {
		return borderEffect;
	}
	
	public final void setBE(BorderEffect be) {
		borderEffect = be;
	}
	
	@PdfProperty(flags = 6, version = 1.5)
	public final Rectangle2D.Float getRD() {
		return rectDiff;
	}
	
	public final void setRD(Rectangle2D.Float rect) {
		rectDiff = rect;
	}
}
