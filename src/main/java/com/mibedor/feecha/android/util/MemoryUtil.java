/*
 * Reports the JVM heap figures from Runtime in megabytes, dividing bytes by 1024*1024; used memory
 * is the allocated total minus its free part.
 */
package com.mibedor.feecha.android.util;

public class MemoryUtil {
	private final static float MB = 1024.0f * 1024.0f;

	public static float getTotalMemory() {
		return Runtime.getRuntime().totalMemory() / MB;
	}

	public static float getMaxMemory() {
		return Runtime.getRuntime().maxMemory() / MB;
	}

	public static float getFreeMemory() {
		return Runtime.getRuntime().freeMemory() / MB;
	}

	public static float getUsedMemory() {
		return getTotalMemory() - getFreeMemory();
	}
}
