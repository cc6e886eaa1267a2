package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * Represents a 3-point callout line.
 */
public class ThreePointCalloutLine extends TwoPointCalloutLine
{
    private PdfPoint kneePoint;
    /**
     * Built by decode when the class loads; used as the exception message when a null knee is set.
     */
    private final static String kneePointNullMessage = decode("");

    // Decodes a string literal stored in encoded form.
    private static String decode(String encoded)
    {
        // Same scheme as TwoPointCalloutLine.decode, with its own five keys chosen by index modulo
        // 5; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    public ThreePointCalloutLine(PdfPoint startPoint, PdfPoint endPoint, PdfPoint kneePoint)
    {
        // The base constructor validates start and end before the knee is checked, so a null start
        // or end is reported ahead of a null knee.
        super(startPoint, endPoint);
        this.setKneePoint(kneePoint);
    }
    
    @Override
    public double[] toDoubleArray()
    {
        // For start (0, 0), knee (5, 5) and end (10, 5), the array is [0, 0, 5, 5, 10, 5].
        return new double[] {
            this.getStartPoint().getX(), this.getStartPoint().getY(),
            this.getKneePoint().getX(), this.getKneePoint().getY(),
            this.getEndPoint().getX(), this.getEndPoint().getY()};
    }
    
    public final PdfPoint getKneePoint()
    {
        return this.kneePoint;
    }
    
    public final void setKneePoint(PdfPoint value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(kneePointNullMessage);
        }
        this.kneePoint = value;
    }
}
