/*
 * `Box` for screen coordinates, where y grows downward and top is the smaller y. It overrides the
 * point test, the overlap test, union and the centre so that the top/bottom comparisons run the
 * other way. It adds `setSizeLimit`, which shrinks the box about its centre, and a dash-joined
 * `toString`. It inherits `encloses` and `getIntersectBox`, which still compare in the y-up sense.
 */
package com.mibedor.feecha.android.data;

import android.graphics.Point;
import android.graphics.Rect;

public class BoxScreen extends Box
{

	/**
	 * Shares the given `Rect` without copying.
	 */
	public BoxScreen(Rect rect)
	{
		super(rect);
	}
	
	public BoxScreen(Box box)
	{
		super(box.left(), box.top(), box.right(), box.bottom());
	}

	public BoxScreen(int left, int top, int right, int bottom)
	{
		super(left, top, right, bottom);
	}
	
	/**
	 * Same case structure as `Box.intersects`, with top/bottom comparisons reversed because y
	 * grows downward.
	 */
	@Override
	public boolean intersects(Box otherBox)
    {
    	return (otherBox.isPointInBox(new Point(left(), top())) || otherBox.isPointInBox(new Point(left(), bottom())) || otherBox.isPointInBox(new Point(right(), top())) || otherBox.isPointInBox(new Point(right(), bottom())) ||
                isPointInBox(new Point(otherBox.left(), otherBox.top())) || isPointInBox(new Point(otherBox.left(), otherBox.bottom())) || isPointInBox(new Point(otherBox.right(), otherBox.top())) || isPointInBox(new Point(otherBox.right(), otherBox.bottom())) ||
                (((top() > otherBox.top()) && (left() > otherBox.left()) && (right() < otherBox.right()) && (bottom() < otherBox.bottom()) ||
                (otherBox.top() > top()) && (otherBox.left() > left()) && (otherBox.right() < right()) && (otherBox.bottom() < bottom()))) ||
                
                top() < otherBox.top() && bottom() >= otherBox.top() && (
                (left() >= otherBox.left() && left() <= otherBox.right()) || (right() >= otherBox.left() && right() <= otherBox.right())) ||
                otherBox.top() < top() && otherBox.bottom() >= top() && (
                (otherBox.left() >= left() && otherBox.left() <= right()) || (otherBox.right() >= left() && otherBox.right() <= right())) ||
                
                
                left() < otherBox.left() && right() >= otherBox.left() && (
                (top() >= otherBox.top() && top() <= otherBox.bottom()) || (bottom() >= otherBox.top() && bottom() <= otherBox.bottom())) ||
                otherBox.left() < left() && otherBox.right() >= left() && (
                (otherBox.top() >= top() && otherBox.top() <= bottom()) || (otherBox.bottom() >= top() && otherBox.bottom() <= bottom())) ||
                
                (top() == otherBox.top() && left() == otherBox.left() && right() == otherBox.right() && bottom() == otherBox.bottom()));
    }

    @Override
    public boolean isPointInBox(Point point)
    {        
        // Strict, so edge points are outside; y must lie between the smaller top and the larger
        // bottom.
        return (point.x > left() && point.x < right() && point.y > top() && point.y < bottom());        
    }
    
    @Override
    public void union(Box rect2)
    {
        int left = rect2.left();
        int right = rect2.right();
        int top = rect2.top();
        int bottom = rect2.bottom();
        
        if (rect.left <= rect2.left()) { left = rect.left; }
        if (rect.top <= rect2.top()) { top = rect.top; }
        if (rect.right >= rect2.right()) { right = rect.right; }
        if (rect.bottom >= rect2.bottom()) { bottom = rect.bottom; }        
        
        rect = new Rect(left, top, right, bottom);
    }
    
    @Override
    public Point getCenterPoint()
    {
        // Integer division truncates: left 0, right 5 gives x = 2.
        int xCenter = (Math.abs(right() - left()) / 2) + left();
        int yCenter = (Math.abs(bottom() - top()) / 2) + top();
                
        Point centerPoint = new Point(xCenter, yCenter);
        return centerPoint;
    }
    
    /**
     * Does nothing unless width or height exceeds its limit. Odd limits are raised by one so both
     * halves are whole. The centre is taken before any edge moves. Example: (0,0,100,40) with
     * limits 51 and 100 gives (24,0,76,40), 52 wide, one over the odd limit.
     */
    public void setSizeLimit(int maxWidth, int maxHeight)
    {
        if (rect.width() > maxWidth || rect.height() > maxHeight)
        {
            int left = rect.left;
            int right = rect.right;
            int top = rect.top;
            int bottom = rect.bottom;
            
            int widthToMaintain = maxWidth;
            int heightToMaintain = maxHeight;
            
            if (widthToMaintain % 2 != 0) { widthToMaintain++; }
            if (heightToMaintain % 2 != 0) { heightToMaintain++; }
            
            Point centerPoint = getCenterPoint();
            
            if (right - left > widthToMaintain)
            {
                left = centerPoint.x - (widthToMaintain / 2);
                right = centerPoint.x + (widthToMaintain / 2);
            }
            
            if (bottom - top > heightToMaintain)
            {
                top = centerPoint.y - (heightToMaintain / 2);
                bottom = centerPoint.y + (heightToMaintain / 2);
            }
            
            rect = new Rect(left, top, right, bottom);
        }        
    }
    
    @Override
    public String toString()
    {
        // Produces top-left-bottom-right joined by dashes, e.g. "0-24-40-76", a different format
        // from `Box.toString`.
        StringBuilder ret = new StringBuilder(String.valueOf(rect.top));
        ret.append("-");
        ret.append(rect.left);
        ret.append("-");
        ret.append(rect.bottom);
        ret.append("-");
        ret.append(rect.right);
        
        return ret.toString();
    }
}
