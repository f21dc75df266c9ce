package com.mibedor.feecha.android;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
