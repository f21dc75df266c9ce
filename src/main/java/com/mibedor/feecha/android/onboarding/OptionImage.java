/*
 * Describes a selectable option: image resource, display text, option key and flags.
 */
package com.mibedor.feecha.android.onboarding;

public interface OptionImage {
	int getResourceId();
	String getOptionDisplayString();
	String getOption();
	boolean isAdminOption();
	boolean isTextOnlyOption();
}
