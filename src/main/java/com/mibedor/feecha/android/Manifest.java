/*
 * Holds two permission name strings as constants, C2D_MESSAGE and MAPS_RECEIVE, for use from code.
 */
package com.mibedor.feecha.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.mibedor.feecha.android.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
	}
}
