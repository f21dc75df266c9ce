// Stands in for ActionBar-PullToRefresh's Options (not served): whether the header minimizes while refreshing.
package com.mibedor.feecha.android.ui.actionbarpulltorefresh;

public class Options {

	boolean minimize = true;

	public static Builder create() {
		return new Builder();
	}

	public static class Builder {

		private final Options options = new Options();

		/**
		 * Keeps the header's text shown for as long as the refresh runs.
		 */
		public Builder noMinimize() {
			options.minimize = false;
			return this;
		}

		public Options build() {
			return options;
		}
	}
}
