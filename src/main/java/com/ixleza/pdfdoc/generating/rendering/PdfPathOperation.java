package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A PathOperation represents a single action taken on a path object,
 * together with the points that action uses.
 * 
 */
public class PdfPathOperation implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /** List of points used in the given action. 
     * For a curve the third point is the destination; otherwise it is the
     * zeroth point.
     */
    private ArrayList<PdfPoint> points;
	/** Action specifying an operation to perform on the
     *  associated point[s].
     */
    private PathAction action;

	/**
	 * Create a path operation with a path action enumeration and an array of
	 * PdfPoints representing the values for the operation.
	 * @param action the action to perform.
	 * @param points the points used by the action.
	 */
	private PdfPathOperation(PathAction action, PdfPoint... points) {
		this.action = action;
		this.points = new ArrayList<PdfPoint>(points.length);
		for (PdfPoint p : points)
			this.points.add(p);
	}

	/**
	 * Gets the list of points for this operation.
	 * @return the list of points to operate on for this operation.
	 */
	public final List<PdfPoint> getPoints() {
		return points;
	}

	/**
	 * Gets the action for this path operation.
	 * @return the PathAction enumeration value for this operation.
	 */
	 public final PathAction getAction() {
		 return action;
	 }

	/**
	 * Gets the destination point for the operation. It will be the first point
	 *  unless it is a curve, in which case the third point is returned. 
	 * @return the first point (or third point for curve object).
	 */
	public final PdfPoint getDestinationPoint() {
		if (action == PathAction.CURVE)
			return points.get(2);
    	return points.get(0);
    }

	/**
	 * Create a single-point Move operation.
	 * @param point the destination point for the operation.
	 * @return the new operation.
	 */
    public static PdfPathOperation moveTo(PdfPoint point) {
    	return new PdfPathOperation(PathAction.MOVE,new PdfPoint(point));
    }
    
	/**
	 * Create a single-point Move operation.
	 * @param x the X coordinate of the destination point.
	 * @param y the Y coordinate of the destination point.
	 * @return the new operation.
	 */
    public static PdfPathOperation moveTo(double x, double y) {
    	return new PdfPathOperation(PathAction.MOVE,new PdfPoint(x,y));
    }
    
	/**
	 * Create a single-point Line operation.
	 * @param point the destination point for the operation.
	 * @return the new operation.
	 */
    public static PdfPathOperation lineTo(PdfPoint point) {
    	return new PdfPathOperation(PathAction.LINE,new PdfPoint(point));
    }
    
	/**
	 * Create a single-point Line operation.
	 * @param x the X coordinate of the destination point.
	 * @param y the Y coordinate of the destination point.
	 * @return the new operation.
	 */
    public static PdfPathOperation lineTo(double x, double y) {
    	return new PdfPathOperation(PathAction.LINE,new PdfPoint(x,y));
    }
    
	/**
	 * Create a Close operation. No points are given.
	 * @return the new operation.
	 */
    public static PdfPathOperation close() {
    	return new PdfPathOperation(PathAction.CLOSE);
    }
    
	/**
	 * Create a three-point Curve operation.
	 * @param controlPoint1 the first control point for the curve.
	 * @param controlPoint2 the second control point for the curve.
	 * @param destinationPoint the destination point for the operation.
	 * @return the new operation.
	 */
    public static PdfPathOperation curveTo(PdfPoint controlPoint1, PdfPoint controlPoint2, PdfPoint destinationPoint) {
    	return new PdfPathOperation(PathAction.CURVE,
    			new PdfPoint(controlPoint1),
    			new PdfPoint(controlPoint2),
    			new PdfPoint(destinationPoint));
    }

    /**
     * Get the String representation of the operation. This contains a string
     * representation of each of the points and the action as a textual name.
     * @return the string representing the current path operation.
     */
    @Override
    public String toString() {
    	StringBuilder result = new StringBuilder();
    	result.append("");
    	for (PdfPoint p : points)
    		result.append(p.toString());
    	result.append(action.name());
    	return result.toString();
    }

    /**
     * Check if two operations denote the same action using the same coordinates.
     * @param o the object to compare.
     * @return true if the action and all points are equal.
     */
    @Override
    public boolean equals(Object o) {
    	if (o==null)
    		return false;
    	
    	if (!(o instanceof PdfPathOperation))
    		return false;
    	
    	PdfPathOperation ppo = (PdfPathOperation)o;
    	if (this.action!=ppo.action)
    		return false;
    	if (this.points.size()!=ppo.points.size()) 
    		return false;
    	for (int i=0;i<points.size();++i) {
    		if (!points.get(i).equals(ppo.points.get(i)))
    			return false;
    	}
    	
    	return true;
    }
}
