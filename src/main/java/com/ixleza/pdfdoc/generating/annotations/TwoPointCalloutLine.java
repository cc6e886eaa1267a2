package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.geometry.PdfPoint;

/**
 * Represents a 2-point callout line.
 */
public class TwoPointCalloutLine
    extends CalloutLine
{
    private PdfPoint startPoint;
    private PdfPoint endPoint;
    /**
     * messages[0] is the constructor's null-end message, messages[1] is the one from setEndPoint
     * and messages[2] is the one from setStartPoint.
     */
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode("")
    };

    // Decodes a string literal stored in encoded form.
    private static String decode(String encoded)
    {
        // XORs each character with one of five keys picked by its index modulo 5, then interns the
        // result so equal strings share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
            
    public TwoPointCalloutLine(PdfPoint startPoint, PdfPoint endPoint)
    {
        // The end point is checked before the start point is set. So when both are null, or only
        // the end is, the exception carries messages[0] rather than the setter's messages[1].
        if (endPoint == null)
        {
            throw new IllegalArgumentException(messages[0]);
        }
        this.setStartPoint(startPoint);
        this.setEndPoint(endPoint);
    }
    
    @Override
    public double[] toDoubleArray()
    {
        // For start (1, 2) and end (3, 4), the array is [1, 2, 3, 4].
        return new double[] {
            this.getStartPoint().getX(), this.getStartPoint().getY(),
            this.getEndPoint().getX(), this.getEndPoint().getY() };
    }
    
    public final PdfPoint getStartPoint()
    {
        return this.startPoint;
    }
    
    public final void setStartPoint(PdfPoint value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(messages[2]);
        }
        this.startPoint = value;
    }
    
    public final PdfPoint getEndPoint()
    {
        return this.endPoint;
    }
    
    public final void setEndPoint(PdfPoint value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException(messages[1]);
        }
        this.endPoint = value;
    }
}
