/*
 * Callbacks reporting the start, success or failure of sharing a post identified by marker id.
 */
package com.mibedor.feecha.android.share;

public interface SharePostHandler {
	public void onPostToShareWebsiteStarted();
	public void onShareSuccess(long markerId);
	public void onShareFailed(long markerId);
}
