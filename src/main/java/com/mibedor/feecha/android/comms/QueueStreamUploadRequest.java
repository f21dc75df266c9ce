/*
 * Holds the method, URL, headers and raw byte body of an upload as plain fields and hands them to
 * HttpRequestor.uploadContentSync only when executeRequest runs. Because the values are read then,
 * a preparer can replace any of them through the setters first, using the queue's shared data.
 * Unlike QueueHttpRequest, this class adds no auth headers of its own.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

public class QueueStreamUploadRequest extends QueueRequest {
	private HttpMethod method;
	private String url;
	private Map<String, String> headers;
	private byte[] content;
	private QueueRequestPreparer<QueueStreamUploadRequest> preparer;
	private HttpRequestor httpRequestor;
	
	public QueueStreamUploadRequest(String requestId, Context context, HttpMethod method, String url, Map<String, String> headers, 
				byte[] content, QueueRequestPreparer<QueueStreamUploadRequest> preparer) {
		super(requestId, context);
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.content = content;
		this.preparer = preparer;
		httpRequestor = new HttpRequestor();
	}

	@Override
	public FeechaHttpResponse executeRequest(Map<String, Object> data) {
		FeechaHttpResponse response = new FeechaHttpResponse();
		try {
			// Prepare the request as necessary.
			if (preparer != null) {
				this.preparer.prepareRequest(this, data);
			}			
			// The response built by uploadContentSync replaces the empty one created above, so its
			// status and body are returned as they are.
			response = httpRequestor.uploadContentSync(url, content, method, headers);
		} catch (IOException e) {
			// An IOException is reported as status 400, not the 500 that QueueHttpRequest uses,
			// with the exception message in the response body.
			response.setStatusCode(400);
			response.setResponse("IOException ha occurred. " + e.getMessage());
		}
		return response;
	}

	public HttpRequestor getHttpRequestor() {
		return httpRequestor;
	}

	public void setHttpRequestor(HttpRequestor httpRequestor) {
		this.httpRequestor = httpRequestor;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public void setMethod(HttpMethod method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public QueueRequestPreparer<QueueStreamUploadRequest> getPreparer() {
		return preparer;
	}

	public void setPreparer(QueueRequestPreparer<QueueStreamUploadRequest> preparer) {
		this.preparer = preparer;
	}
}
