/*
 * Mutable pair of HTTP status and body text; each QueueRequest.executeRequest returns one.
 */
package com.mibedor.feecha.android.comms;

/**
 * Status code and raw body of a request run synchronously (uploads and queued requests).
 */
public class FeechaHttpResponse {

	private int statusCode;
	private String response;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
