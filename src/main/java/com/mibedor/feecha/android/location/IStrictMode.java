/*
 * One-method contract for switching on a platform-specific strict mode.
 */
package com.mibedor.feecha.android.location;

public interface IStrictMode {
	public void enableStrictMode();
}
