/*
 * Draws border lines along a view's edges, each inset by half the paint's stroke width so the
 * whole stroke stays inside the view.
 */
package com.mibedor.feecha.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawUtil {
	
	public static void drawBorders(View caller, Canvas c, Paint p){
		// A stroke is centred on its line, so with a width of 4 the line sits at y=2 and covers 0
		// to 4.
		c.drawLine(0,					p.getStrokeWidth()/2, 				caller.getWidth(), 								p.getStrokeWidth()/2, p); //top
		c.drawLine(p.getStrokeWidth()/2,0, 									p.getStrokeWidth()/2, 							caller.getHeight(), p); //left
		c.drawLine(caller.getWidth()-p.getStrokeWidth()/2,0, 	caller.getWidth()-p.getStrokeWidth()/2, 		caller.getHeight(), p); //right
		c.drawLine(caller.getWidth(),caller.getHeight()-p.getStrokeWidth()/2,  
																				0, 					caller.getHeight()-p.getStrokeWidth()/2, p); //bottom
	}
	
	
	public static void drawTopLine(View caller, Canvas c, Paint p){
		c.drawLine(0,					p.getStrokeWidth()/2, 				caller.getWidth(), 						p.getStrokeWidth()/2, p); //top
	}

	
}
