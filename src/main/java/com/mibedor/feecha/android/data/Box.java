/*
 * Integer rectangle over an `android.graphics.Rect`, in a y-up convention where top holds the
 * larger y and bottom the smaller. It offers union, overlap and containment tests, an intersection
 * box and a centre point, all assuming that convention. `BoxScreen` overrides these for y-down
 * screen coordinates. Equality and hashing use the four edges plus the exact class.
 */
package com.mibedor.feecha.android.data;

import android.graphics.Point;
import android.graphics.Rect;

public class Box
{
    /**
     * Package-private so `BoxScreen` can replace it. `union` and `BoxScreen.setSizeLimit` swap in
     * a new `Rect` rather than editing this one.
     */
    Rect rect;
    
    public Box(int left, int top, int right, int bottom)
    {
        rect = new Rect(left, top, right, bottom);
    }
    
    /**
     * Builds a new `Rect`, so later changes to `src` do not reach this box.
     */
    public Box(Box src)
    {
        rect = new Rect(src.left(), src.top(), src.right(), src.bottom());
    }
    
    /**
     * Keeps the given `Rect` itself with no copy, so outside edits to it show up here.
     */
    public Box(Rect rect)
    {
        this.rect = rect;
    }
    
    public int left()
    {
        return rect.left;
    }
    public int top()
    {
        return rect.top;
    }
    public int right()
    {
        return rect.right;
    }
    public int bottom()
    {
        return (int)rect.bottom;
    }
    
    /**
     * With top above bottom, `Rect` reports a negative size, so the magnitude is taken; the same
     * holds for height.
     */
    public int width()
    {
        return Math.abs(rect.width());
    }
    public int height()
    {
        return Math.abs(rect.height());
    }
    
    /**
     * Keeps the smaller left, larger top, larger right and smaller bottom. Example: (0,10,5,0)
     * with (3,20,8,2) gives (0,20,8,0).
     */
    public void union(Box rect2)
    {
        int left = rect2.left();
        int right = rect2.right();
        int top = rect2.top();
        int bottom = rect2.bottom();
        
        if (rect.left <= rect2.left()) { left = rect.left; }
        if (rect.top >= rect2.top()) { top = rect.top; }
        if (rect.right >= rect2.right()) { right = rect.right; }
        if (rect.bottom <= rect2.bottom()) { bottom = rect.bottom; }        
        
        rect = new Rect(left, top, right, bottom);
    }
    
    protected Rect createRectFromBox(Box src)
    {
        return new Rect(src.left(), src.top(), src.right(), src.bottom());
    }
    
    @Override
    public String toString()
    {
    	return "Box(" + left() + ", " + top() + " - " + right() + ", " + bottom() + ")";
    }
    
    /**
     * True when any corner of either box lies strictly inside the other, or one box sits strictly
     * inside the other. It is also true when an edge of one box spans the other's top or left edge
     * with a matching x or y range, or when all four edges are equal. The last check is needed
     * because the strict corner tests miss identical boxes.
     */
    public boolean intersects(Box otherBox)
    {
    	return (otherBox.isPointInBox(new Point(left(), top())) || otherBox.isPointInBox(new Point(left(), bottom())) || otherBox.isPointInBox(new Point(right(), top())) || otherBox.isPointInBox(new Point(right(), bottom())) ||
    			isPointInBox(new Point(otherBox.left(), otherBox.top())) || isPointInBox(new Point(otherBox.left(), otherBox.bottom())) || isPointInBox(new Point(otherBox.right(), otherBox.top())) || isPointInBox(new Point(otherBox.right(), otherBox.bottom())) ||
    			((top() > otherBox.top()) && (left() > otherBox.left()) && (right() < otherBox.right()) && (bottom() < otherBox.bottom()) ||
    			((otherBox.top() > top()) && (otherBox.left() > left()) && (otherBox.right() < right()) && (otherBox.bottom() < bottom()))) ||
    			
    			top() > otherBox.top() && bottom() <= otherBox.top() && (
    			(left() >= otherBox.left() && left() <= otherBox.right()) || (right() >= otherBox.left() && right() <= otherBox.right())) ||
    			otherBox.top() > top() && otherBox.bottom() <= top() && (
    			(otherBox.left() >= left() && otherBox.left() <= right()) || (otherBox.right() >= left() && otherBox.right() <= right())) ||
    			
    			
    			left() < otherBox.left() && right() >= otherBox.left() && (
    			(top() <= otherBox.top() && top() >= otherBox.bottom()) || (bottom() <= otherBox.top() && bottom() >= otherBox.bottom())) ||
    			otherBox.left() < left() && otherBox.right() >= left() && (
    			(otherBox.top() <= top() && otherBox.top() >= bottom()) || (otherBox.bottom() <= top() && otherBox.bottom() >= bottom())) ||
    			
    			(top() == otherBox.top() && left() == otherBox.left() && right() == otherBox.right() && bottom() == otherBox.bottom()));
    }
    
	/**
	 * Strict comparisons, so a point on any edge counts as outside.
	 */
	public boolean isPointInBox(Point point)
	{		
		// Here top has the larger y value and bottom the smaller one
		return (point.x > left() && point.x < right() && point.y < top() && point.y > bottom());		
	}
	
	/**
	 * Inclusive comparisons, so a box encloses itself and any box sharing its edges from inside.
	 */
	public boolean encloses(Box otherBox)
	{
		return (left() <= otherBox.left() &&
				right() >= otherBox.right() &&
				top() >= otherBox.top() &&
				bottom() <= otherBox.bottom());
	}
	
	/**
	 * Returns null for a null `otherBox`. If either box encloses the other, the inner instance
	 * itself is returned, not a copy. Otherwise the result takes the larger left and smaller
	 * right. With `isScreen` false it takes the smaller top and larger bottom: (0,10,6,0) with
	 * (4,14,9,3) gives (4,10,6,3). With `isScreen` true it takes the larger top and smaller bottom
	 * instead. No overlap check is made first.
	 */
	public Box getIntersectBox(Box otherBox, boolean isScreen)
	{
		Box intersectBox = null;
		int left = 0, right = 0, top = 0, bottom = 0;
		
		if (otherBox != null)
		{
			if (encloses(otherBox))
			{
				intersectBox = otherBox;
			}
			else if (otherBox.encloses(this))
			{
				intersectBox = this;
			}
			else
			{
				left = (left() >= otherBox.left()) ? left() : otherBox.left();
				right = (right() >= otherBox.right()) ? otherBox.right() : right();
				
				if (isScreen)
				{
					top = (top() >= otherBox.top()) ? top() : otherBox.top();
				}
				else
				{
					top = (top() >= otherBox.top()) ? otherBox.top() : top();
				}
				
				if (isScreen)
				{
					bottom = (bottom() >= otherBox.bottom()) ? otherBox.bottom() : bottom();
				}
				else
				{
					bottom = (bottom() >= otherBox.bottom()) ? bottom() : otherBox.bottom();
				}
				
				intersectBox = new Box(left, top, right, bottom);
			}
		}
		
		return intersectBox;
	}
	
	public Point getCenterPoint()
	{
		// Half the height is added to bottom, which is the lower y here. Example: top 10, bottom 0
		// gives y = 5; x is done the same way from left.
		double yy = rect.top - rect.bottom;
		int yPoint = Math.abs((int)(yy / 2)) + (int)rect.bottom;
		double xx = rect.right - rect.left;
		int xPoint = Math.abs((int)(xx / 2)) + (int)rect.left;
		
		return new Point(xPoint, yPoint);
	}

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + rect.bottom;
        result = prime * result + rect.left;
        result = prime * result + rect.right;
        result = prime * result + rect.top;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match means a `Box` never equals a `BoxScreen` with the same edges.
        if (getClass() != obj.getClass())
            return false;
        Box other = (Box) obj;
        if ((rect.bottom != other.bottom()))
            return false;
        if ((rect.left != other.left()))
            return false;
        if ((rect.right != other.right()))
            return false;
        if ((rect.top != other.top()))
            return false;
        return true;
    }
}
