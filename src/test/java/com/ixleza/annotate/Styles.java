/*
 * Builds style objects through Objenesis, which allocates an instance without running any
 * constructor or field initialiser. Every value then comes only from a setter. text puts those
 * styles into a TextData made with its ordinary constructor.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.Color;

import java.awt.geom.Point2D;

import org.objenesis.ObjenesisStd;

/**
 * Brushes, pens, fonts and text annotations for tests. The style constructors only check the
 * licence and set the fields, so the objects are made behind the check and filled by their setters.
 */
public final class Styles {
	/**
	 * One ObjenesisStd is shared; by default it keeps its per-class instantiators between calls.
	 */
	private static final ObjenesisStd objenesis = new ObjenesisStd();

	private Styles() {
	}

	public static AnnotationBrush brush(Color c) {
		// Fields other than the colour keep the JVM defaults of null, 0 or false, since no
		// initialiser ran.
		AnnotationBrush b = objenesis.newInstance(AnnotationBrush.class);
		b.setColor(c);
		return b;
	}

	public static AnnotationPen pen(Color c, float width) {
		AnnotationPen p = objenesis.newInstance(AnnotationPen.class);
		p.setColor(c);
		p.setWidth(width);
		return p;
	}

	public static AnnotationFont font(String name, float size) {
		AnnotationFont f = objenesis.newInstance(AnnotationFont.class);
		f.setName(name);
		f.setSize(size);
		return f;
	}

	public static TextData text(String text, double x, double y, double w, double h, Color fill, Color outline, float outlineWidth, Color ink) {
		TextData t = new TextData();
		t.setText(text);
		t.setLocation(new Point2D.Double(x, y));
		t.setWidth(w);
		t.setHeight(h);
		t.setFill(brush(fill));
		t.setOutline(pen(outline, outlineWidth));
		// Every text gets a 14-point SansSerif font whatever the arguments are.
		t.setFont(font("SansSerif", 14));
		t.setFontBrush(brush(ink));
		return t;
	}
}
