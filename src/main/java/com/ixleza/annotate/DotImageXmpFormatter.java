/*
 * Chooses how to read an XMP node from the class named by the node's DotImage node data. A node
 * without such data falls back to the base reading.
 */
package com.ixleza.annotate;

import org.w3c.dom.Node;

/**
 * Formatter for annotation XMP that carries DotImage node data. Only a blocked path reaches it
 * (hidden attribute names, licence check): brush, pen and font nodes go to their readers, any
 * other node is read as XmpFormatter reads it.
 */
public class DotImageXmpFormatter extends XmpFormatter {
	public DotImageXmpFormatter() {
	}

	@Override
	public Object DeserializeObject(Node node) {
		Class<?> c = null;
		if (DotImageXmpNodeData.hasXmpNodeData(node)) {
			// Any failure while reading the node data is rethrown as IllegalArgumentException, so
			// the caller sees one unchecked type.
			try {
				c = new DotImageXmpNodeData(node).getClassForNode();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		if (c == AnnotationBrush.class)
			return AnnotationBrush.parseBrushValue(node);
		if (c == AnnotationPen.class)
			return AnnotationPen.parsePen(node);
		if (c == AnnotationFont.class)
			return AnnotationFont.parseFont(node);
		return super.DeserializeObject(node);
	}
}
