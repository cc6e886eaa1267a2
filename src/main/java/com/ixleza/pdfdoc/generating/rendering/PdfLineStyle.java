package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.internals.reflection.TypeCast;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * A PdfLineStyle abstracts a collection of line drawing aspects, such as
 * weight, pattern, etc.
 * 
 */
public class PdfLineStyle implements Serializable {

    private static final long serialVersionUID = 1L;
 
	/** Line width. This can be any unsigned number including zero. A zero-width line
     *  is the smallest possible line on the device. */
    private double width;
    /**
     * Line cap style. The line cap specifies the shape to be used at the end of
     *  open subpaths when they are stroked. Values: 
     * <ol val="0">
     * <li>Butt cap. The stroke is squared off at the endpoint of the
     *  path. There is no projection beyond the end of the path. </li>
     * <li>Round cap. A semicircular arc with a diameter equal to the line
     *  width is drawn around the endpoint and filled in. </li>
     * <li>Projecting square cap. The stroke continues beyond the endpoint
     *  of the path for a distance equal to half the line width and is
     *  squared off</li>.
     * </ol>
     *  <br>This value defaults to butt cap.
     */
    private PdfLineCapStyle capStyle;

    /** 
     * Line join style. The line join style specifies the shape to be used
     *  at the corners of paths that are stroked. The decision to use one
     *  of these values should be based on the nature of the shapes in use
     *  and the interaction between the lines.
     *  <ol value="0">
     *  <li>Miter join. The outer edges of the strokes for the two segments
     *  are extended until they meet at an angle, as in a picture frame. If
     *  the segments meet at too sharp an angle (as defined by the miter
     *  limit parameter ..), a bevel join is used instead. </li>
     * <li>Round join. An arc of a circle with a diameter equal to the line
     * width is drawn around the point where the two segments meet,
     *  connecting the outer edges of the strokes for the two segments.
     *  This pieslice-shaped figure is filled in, producing a rounded
     *  corner.</li>
     * <li>Bevel join. The two segments are finished with butt caps and the
     *  resulting notch beyond the ends of the segments is filled with a
     *  triangle.</li>.
     * </ol>
     * <p>This defaults to mitered.
     */
    private PdfLineJoinStyle joinStyle;

    /**
     * The miter limit imposes a maximum on the ratio of the miter length
     *  to the line width.
     * <p>This defaults to 10.0.
     */
    private double miterLimit;

    /**
     * The dash array's elements are numbers that specify the lengths of
     *  alternating dashes and gaps. The numbers are nonnegative and are
     *  measured in user space units. The dash phase specifies the
     *  distance into the dash pattern at which to start the dash.
     * <p>This defaults to a solid line.
     */
    private double[] dashPattern;

    /** 
     * Dash phase.
     * <p>This defaults to zero.
     */
    private int dashPhase;
    
    /** The initial line style. */
    private static PdfLineStyle defaultStyle = 
        new PdfLineStyle(1.0,PdfLineCapStyle.BUTT,
              PdfLineJoinStyle.MITERED,10.0,null,0);

    /**
     * Construct a line style.
     * @param width Line width, which can be any non-negative
     * @param cap Specifies the shape at the end of open subpaths.
     * @param join Specifies the shape at the corner of paths stroked.
     * @param miterLimit Imposes a maximum on the ratio of the miter length
     *  to the line width.
     * @param dashPattern  The dash array's elements are numbers that specify the lengths of
     *  alternating dashes and gaps.
     * @param dashPhase Specifies the distance into the dash pattern
     *  at which to start the dash.
     */
    public PdfLineStyle(double width, PdfLineCapStyle cap, PdfLineJoinStyle join,
            double miterLimit, double[] dashPattern, int dashPhase)
    {
        if (width < 0)
            throw new IllegalArgumentException("");
        
        setWidth(width);
        if (dashPattern==null) {
        	// a missing dash pattern is stored as an empty one (solid line)
        	dashPattern = new double[0];
        }
        setCapStyle(cap);
        setJoinStyle(join);
        setMiterLimit(miterLimit);
        setDashPattern(Arrays.copyOf(dashPattern,dashPattern.length));
        setDashPhase(dashPhase);
    }
    
    /** 
     * Construct a line style by copy.
     * @param style the style to copy from.
     */
    public PdfLineStyle(PdfLineStyle style) {
        this(style.getWidth(),style.getCapStyle(),style.getJoinStyle(),
                style.getMiterLimit(),style.getDashPattern(),style.getDashPhase());
    }
    /** 
     * Construct a line style by copy with a one-off for weight.
     * @param style the style to copy from.
     * @param width the line width to use.
     */
    public PdfLineStyle(PdfLineStyle style, double width) {
        this(width,style.getCapStyle(),style.getJoinStyle(),
                style.getMiterLimit(),style.getDashPattern(),style.getDashPhase());
    }
    /**
     * Construct a line style by copy from the default style with a line weight.
     * @param width the width to set in the returned object.
     */
    public PdfLineStyle(double width) {
    	this(getDefault(),width);
    }

    /** Gets the line width.
     * @return line width.
     */
    public final double getWidth() {
        return width;
    }

    /** Sets the line width.
    * @param value line width, which must not be negative.
    */
    public final void setWidth(double value) {
        if (value < 0)
            throw new IllegalArgumentException("");
        width = value;
    }

    /**
     * Gets the line cap style.
     * @return enumeration representing the line cap style
     */
    public final PdfLineCapStyle getCapStyle() {
        return capStyle;
    }
    /**
     * Sets the line cap style.
     * @param capStyle representing the line cap style.
     */
    public final void setCapStyle(PdfLineCapStyle capStyle) {
        this.capStyle = capStyle;
    }

    /**
     * Gets the line join style.
     * @return enumeration representing the line join style
     */
    public final PdfLineJoinStyle getJoinStyle() {
        return joinStyle;
    }
    /** 
     * Sets the line join style.
     * @param joinStyle the new join style.
     */
    public final void setJoinStyle(PdfLineJoinStyle joinStyle) {
        this.joinStyle = joinStyle;
    }

    /** Gets the miter limit relating the miter length to the line width.
     * @return value representing the miter limit.
     */
    public final double getMiterLimit() {
        return miterLimit;
    }
    /** 
     * Sets the miter limit relating the miter length to the line width.
     * @param miterLimit the new miter limit to set.
     */
    public final void setMiterLimit(double miterLimit) {
        this.miterLimit = miterLimit;
    }

    /**
     * Get the dash pattern array.
     * @return an array of doubles representing the dash and gap specification.
     */
    public final double[] getDashPattern() {
        return dashPattern;
    }
    /**
     * Sets the dash pattern array.
     * @param dashPattern the new dash pattern.
     */
    public final void setDashPattern(double[] dashPattern) {
        if (dashPattern.length>2)
        	throw new IllegalArgumentException("" + dashPattern.length + "");
        if (dashPattern.length==0) {
        	this.dashPattern = dashPattern;
        	return;
        }
        if (dashPattern[0]<0 || (dashPattern.length>1 && dashPattern[1]<0))
        	throw new IllegalArgumentException("");
        this.dashPattern = dashPattern;
    }
    
    /**
     * Gets the distance to
     *  start the dash pattern.
     * @return integer representing the distance into
     *  the dash pattern where the dash should start.
     */
    public final int getDashPhase() {
        return dashPhase;
    }
    
    /**
     * Sets the distance to
     *  start the dash pattern.
     * @param dashPhase the offset to the start of the pattern
     */
    public final void setDashPhase(int dashPhase) {
        if (dashPhase < 0)
        	throw new IllegalArgumentException("");
        this.dashPhase = dashPhase;
    }

    /**
     * Check for equality.
     * @param o the object to compare.
     * @return true if all elements are equal. False otherwise.
     */
    @Override
    public boolean equals(Object o) {
    	PdfLineStyle pls = (PdfLineStyle) TypeCast.as(o,PdfLineStyle.class);
        if (pls==null) { return false; }

        if (pls.getCapStyle()!=getCapStyle())
            return false;
        if (pls.getDashPattern().length!=getDashPattern().length)
            return false;
        for (int i=0;i<getDashPattern().length;++i)
            if (pls.getDashPattern()[i]!=getDashPattern()[i])
                return false;
        if (pls.getDashPhase()!=getDashPhase()) {
            return false;
        }
        if (pls.getJoinStyle()!=getJoinStyle()) {
            return false;
        }
        if (pls.getMiterLimit()!=getMiterLimit()) {
            return false;
        }
        if (pls.getWidth()!=getWidth()) {
            return false;
        }
        return true;
    }
    
    /** Hash code of the elements that equals compares. */
    @Override
    public int hashCode() {
    	return Objects.hash(getCapStyle(), getJoinStyle(), getMiterLimit(), getWidth(), getDashPhase())
    		* 31 + Arrays.hashCode(getDashPattern());
    }

    /** 
     * Get the default PdfLineStyle.
     * @return This is a solid line with a weight of 1
     */
    public static PdfLineStyle getDefault() {
        return new PdfLineStyle(defaultStyle); // a copy, so the shared default stays unchanged
    }
}
