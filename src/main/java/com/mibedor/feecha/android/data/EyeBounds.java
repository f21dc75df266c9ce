/*
 * Pairs a screen box with an integer type code, both set by the constructor.
 */
package com.mibedor.feecha.android.data;

public class EyeBounds {
	public BoxScreen bounds;
	public int type;
	public EyeBounds(BoxScreen b, final int t){
		bounds = b; 
		type = t;
	}
}
