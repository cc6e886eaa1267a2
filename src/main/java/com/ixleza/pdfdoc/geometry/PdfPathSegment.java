package com.ixleza.pdfdoc.geometry;

import com.ixleza.internals.reflection.TypeCast;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the primitive building blocks of a path in PDF format.
 */
@AtalaInternal
public class PdfPathSegment
	implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a single instance of a PathSegment.
	 * 
	 * @param action
	 *            The action to perform on this segment.
	 * @param points
	 *            The points to use for the action.
	 */
	private  PdfPathSegment(PdfPathSegmentAction action, PdfPoint... points)
	{
		this.setAction(action);
		this.setPoints(new ArrayList<PdfPoint>(points.length));
		for (PdfPoint point : points)
		{
			this.getPoints().add(point);
		}
		
	}

	/**
	 * The points that are used with the action of this PathSegment. Some
	 * actions (such as Move or Line) use only the first point; Curve uses
	 * both points; and Close does not use any of the points.
	 * 
	 * @return The point list.
	 */
	public final List<PdfPoint> getPoints()
	{
		return points;
	}
	
	private final void setPoints(List<PdfPoint> pts)
	{
		points = pts;
	}
	private List<PdfPoint> points;

	/**
	 * Gets the Action this PdfPathSegment represents.
	 * 
	 * @return The action.
	 */
	public final PdfPathSegmentAction getAction()
	{
		return action;
	}
	
	private final void setAction(PdfPathSegmentAction value)
	{
		action = value;
	}
	private PdfPathSegmentAction action;

	/**
	 * Gets the final point in the path segment. For a curve this is its end
	 * point; for a line or move it is the only point.
	 * 
	 * @return The curve to point.
	 */
	public PdfPoint getDestinationPoint()
	{
		if (getAction() == PdfPathSegmentAction.CURVE)
		{
			return getPoints().get(1);
		}
		else if (getAction() == PdfPathSegmentAction.LINE || getAction() == PdfPathSegmentAction.MOVE)
		{
			return getPoints().get(0);
		}
		throw new PdfException(strings[5]);
	}

	/**
	 * Sets the start point of the path to the next segment without actually
	 * creating a path.
	 * 
	 * @param point
	 *            The starting location of the next section.
	 * @return A PathSegment ready to be used in a path.
	 */
	public static PdfPathSegment moveTo(PdfPoint point)
	{
		return new PdfPathSegment(PdfPathSegmentAction.MOVE, point);
	}

	/**
	 * Sets the start point of the path to the next segment without actually
	 * creating a path.
	 * 
	 * @param x
	 *            The X location of the next section.
	 * @param y
	 *            The Y location of the next section.
	 * @return A PathSegment ready to be used in a path.
	 */
	public static PdfPathSegment moveTo(double x, double y)
	{
		return new PdfPathSegment(PdfPathSegmentAction.MOVE, new PdfPoint(x, y));
	}

	/**
	 * Creates a LineTo path segment to the location specified.
	 * 
	 * @param point
	 *            The location to create the line to.
	 * @return A line path segment.
	 */
	public static PdfPathSegment lineTo(PdfPoint point)
	{
		return new PdfPathSegment(PdfPathSegmentAction.LINE, point);
	}

	/**
	 * Creates a LineTo path segment to the location specified.
	 * 
	 * @param x
	 *            The X location to create the line to.
	 * @param y
	 *            The Y location to create the line to.
	 * @return A line path segment.
	 */
	public static PdfPathSegment lineTo(double x, double y)
	{
		return new PdfPathSegment(PdfPathSegmentAction.LINE, new PdfPoint(x, y));
	}

	/**
	 * Creates a path segment that closes the path.
	 * 
	 * @return A closed path segment.
	 */
	public static PdfPathSegment close()
	{
		return new PdfPathSegment(PdfPathSegmentAction.CLOSE, new PdfPoint[0]);
	}

	/**
	 * Creates a Curve path segment to the points supplied. This creates a
	 * quadratic bezier curve (one implicit starting point, one control point,
	 * and one end point)
	 * 
	 * @param controlPoint
	 *            The control point for the curve.
	 * @param endPoint
	 *            The end point for the curve.
	 * @return A curved path segment.
	 */
	public static PdfPathSegment curveTo(PdfPoint controlPoint, PdfPoint endPoint)
	{
		return new PdfPathSegment(PdfPathSegmentAction.CURVE, controlPoint, endPoint);
	}

	/**
	 * Provides a string rendering of the PathSegment.
	 * 
	 * @return A string representation of the path segment.
	 */
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append(strings[2]);
		for (PdfPoint point : this.getPoints())
		{
			result.append(String.format(strings[1], point.getX(), point.getY()));
		}
		result.append(this.getAction());
		return result.toString();
	}

	/**
	 * Tests whether two PdfPathSegments are equal.
	 * 
	 */
	public boolean equals(Object obj)
	{
		PdfPathSegment other = (PdfPathSegment) TypeCast.as(obj, PdfPathSegment.class);
		if (other == null)
		{
			return false;
		}
		if (other.getAction() != this.getAction())
		{
			return false;
		}
		if (other.getPoints().size() != this.getPoints().size())
		{
			return false;
		}

		for (int i=0; i < this.getPoints().size(); ++i)
		{
			if (other.getPoints().get(i).getX() != this.getPoints().get(i).getX() || other.getPoints().get(i).getY() != this.getPoints().get(i).getY())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets a hash code.
	 * 
	 */
	public int hashCode()
	{
		return getAction().hashCode() * 31 + getPoints().hashCode();
	}

	private static PdfPoint quadraticToCubicControl(PdfPoint quadraticStart, PdfPoint quadraticControl)
	{
		PdfPointLerp p1 = PdfPointLerp.lerp(quadraticStart.getX(), quadraticStart.getY(), quadraticControl.getX(), quadraticControl.getY(), 2.0 / 3);
		
		return new PdfPoint(p1.getX(), p1.getY());
	}

	/**
	 * Creates a PdfPathOperation based on this instance and, if applicable, the
	 * previous PdfPathSegment.
	 * 
	 * @param previousPathSegment
	 *            The previous Path Segment. Can be null and will be ignored for
	 *            some actions.
	 * @return A fully formed PathOperation.
	 */
	public PdfPathOperation toPdfPathOperation(PdfPathSegment previousPathSegment)
	{
		switch (getAction())
		{
			case MOVE:
			return PdfPathOperation.moveTo(getPoints().get(0));
			case CURVE:
			return PdfPathOperation.curveTo(quadraticToCubicControl(previousPathSegment.getDestinationPoint(), getPoints().get(0)), quadraticToCubicControl(getPoints().get(1), getPoints().get(0)), getPoints().get(1));
			case LINE:
			return PdfPathOperation.lineTo(getPoints().get(0));
			case CLOSE:
			return PdfPathOperation.close();
		}
		throw new PdfException(strings[3] + this.getAction().toString());
	}

	/**
	 * Creates a PathOperation based on this PdfPathSegment and, if applicable,
	 * the previous PathSegment.
	 * 
	 * @param previousPathSegment
	 *            The previous Path Segment. Can be null and will be ignored for
	 *            some actions.
	 * @param transform
	 *            A transform to apply to all points in this PathSegment.
	 * @return A fully formed PdfPathOperation.
	 */
	public PdfPathOperation toPdfPathOperation(PdfPathSegment previousPathSegment, PdfTransform transform)
	{
		switch (getAction())
		{
			case MOVE:
				return PdfPathOperation.moveTo(transform.transform(getPoints().get(0)));
			case CURVE:
				return PdfPathOperation.curveTo(transform.transform(quadraticToCubicControl(previousPathSegment.getDestinationPoint(), getPoints().get(0))), transform.transform(quadraticToCubicControl(getPoints().get(1), getPoints().get(0))), transform.transform(getPoints().get(1)));

			case LINE:
				return PdfPathOperation.lineTo(transform.transform(getPoints().get(0)));
			case CLOSE:
				return PdfPathOperation.close();
		}
		throw new PdfException(strings[4] + this.getAction().toString());
	}

	/**
	 * Helper method to convert multiple PathSegments to a single PdfPath, using
	 * the existing PdfPath primitive operations.
	 * 
	 * @param subject
	 *            The existing PdfPath to use to append segments to.
	 * @param segmentsToAppend
	 *            An enumeration of PdfPathSegments to append to the path.
	 * @return The PdfPath with the segments appended.
	 */
	public static PdfPath appendToPdfPath(PdfPath subject, Iterable<PdfPathSegment> segmentsToAppend)
	{
		PdfPathSegment previousSegment = null;
		for (PdfPathSegment segment : segmentsToAppend)
		{
			subject.getPathOperations().add(segment.toPdfPathOperation(previousSegment));
			previousSegment = segment;
		}
		return subject;
	}

	/**
	 * Helper method to convert multiple PathSegments to an existing
	 * PathOperation list, using the existing PdfPath primitive operations.
	 * 
	 * @param subject
	 *            The PathOperation list to modify.
	 * @param transform
	 *            The transform to apply to points.
	 * @param segmentsToAppend
	 *            An enumeration of PdfPathSegments.
	 * @return The modified PathOperation list.
	 */
	public static ArrayList<PdfPathOperation> appendToPdfPathWithTransform(ArrayList<PdfPathOperation> subject, PdfTransform transform, Iterable<PdfPathSegment> segmentsToAppend)
	{
		PdfPathSegment previousSegment = null;
		for (PdfPathSegment segment : segmentsToAppend)
		{
			subject.add(segment.toPdfPathOperation(previousSegment, transform));
			previousSegment = segment;
		}
		return subject;
	}

	/**
	 * Creates a new PdfPathSegment using the adjusted values from the supplied
	 * PdfTransform.
	 * 
	 * @param transform
	 *            The transform to apply to this PdfPathSegment.
	 * @return A new PathSegment with the transform applied.
	 */
	public PdfPathSegment transform(PdfTransform transform)
	{
		switch (getAction())
		{
			case MOVE:
				return PdfPathSegment.moveTo(transform.transform(getPoints().get(0)));
			case CURVE:
				return PdfPathSegment.curveTo(transform.transform(getPoints().get(0)), transform.transform(getPoints().get(1)));
			case LINE:
				return PdfPathSegment.lineTo(transform.transform(getPoints().get(0)));
			case CLOSE:
				return this;
		}		
		throw new PdfException(strings[0] + this.getAction().toString());
	}
	
	
	private static final String[] strings;
	
	// Decodes the obfuscated string table.
	static
	{
		String[] t = new String[6];
    
		String s = "";
	    int index = 0;
	    int tt = -1;
	    decode:
	    while (true) 
	    {
	      char[] chars = s.toCharArray();
	      int l = chars.length;
	      int n = 0;
	      while (n < l)
	      {
	        chars[n] = ((char) (chars[n] ^ ((n % 5) == 0 ? 117 : (n % 5) == 1 ? 101 : (n % 5) == 2 ? 15 : (n % 5) == 3 ? 63 : 52)));
	        n++;
	      }
	      
	      String r = new String(chars).intern();
	      switch ((tt = tt + 1) - 1) 
	      {
	        case 0:
	          t[index] = r;
	          s = "";
	          index = 2;
	          continue;
	          
	        case 1:
	          t[index] = r;
	          s = "";
	          index = 3;
	          continue;
	          
	        case 2:
	          t[index] = r;
	          s = "";
	          index = 4;
	          continue;
	          
	        case 3:
	          t[index] = r;
	          s = "";
	          index = 5;
	          continue;
	         
	        case 4:
	           t[index] = r;
	           strings = t;
	           break decode;
	           
	        default:
	          t[index] = r;
	          s = "";
	          index = 1;
	          continue;    
	      }
	    }
	}
}
