/*
 * Adds no behaviour to XmpFormatter; it only supplies a public no-argument constructor.
 */
package com.ixleza.annotate;

/**
 * Formatter for annotation XMP in this toolkit's own form, the default of XmpFormatterFactory.
 * Only a blocked path reaches it (hidden element names, licence check), so it keeps the plain
 * node reading of XmpFormatter.
 */
public class JoltXmpFormatter extends XmpFormatter {
	public JoltXmpFormatter() {
	}
}
