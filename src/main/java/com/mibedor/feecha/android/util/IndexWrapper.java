/*
 * Holds the two offsets of a match, fixed at construction and read through the public fields.
 */
package com.mibedor.feecha.android.util;

/**
 * Where a match lies in a string: start inclusive, end exclusive, as with String.substring.
 */
public class IndexWrapper {
	public final int start;
	public final int end;

	public IndexWrapper(int start, int end) {
		this.start = start;
		this.end = end;
	}
}
