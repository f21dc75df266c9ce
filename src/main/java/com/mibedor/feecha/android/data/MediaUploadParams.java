package com.mibedor.feecha.android.data;

/**
 * Holds a media file's full and relative paths and the signed URL to upload it to, with that URL's
 * expiry time.
 */
public class MediaUploadParams {

	private String fullMediaPath;//full path of the media file
	private String relativeMediaPath;//relative path of the media file
	private String signedUrl;//signed url to upload to
	private long urlExpiryTime;//url expiry time
	
	public String getSignedUrl() {
		return signedUrl;
	}
	public void setSignedUrl(String signedUrl) {
		this.signedUrl = signedUrl;
	}
	public long getUrlExpiryTime() {
		return urlExpiryTime;
	}
	public void setUrlExpiryTime(long date) {
		this.urlExpiryTime = date;
	}
	public String getRelativeMediaPath() {
		return relativeMediaPath;
	}
	public void setRelativeMediaPath(String relativeMediaPath) {
		this.relativeMediaPath = relativeMediaPath;
	}
	public String getFullMediaPath() {
		return fullMediaPath;
	}
	public void setFullMediaPath(String fullMediaPath) {
		this.fullMediaPath = fullMediaPath;
	}
	
	
	
	
}
