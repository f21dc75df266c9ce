/*
 * Builds an Apache HttpClient request for GET, POST, PUT or DELETE, with optional body and
 * headers, when the object is constructed. executeRequest lets an optional preparer alter the
 * request using the queue's shared data, adds the auth headers from FeechaHttpRequestor, sends the
 * request synchronously, and wraps the body and status code in a FeechaHttpResponse. Constructors
 * that take no url leave the request URI unset until a preparer or setRequest supplies one.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class QueueHttpRequest extends QueueRequest {
	private HttpRequestor httpRequestor = new HttpRequestor();
	private HttpUriRequest request;
	private QueueRequestPreparer<QueueHttpRequest> preparer;
	
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, String url, Map<String, String> headerMap, String content, QueueRequestPreparer<QueueHttpRequest> preparer) 
			throws UnsupportedEncodingException {		
		super(requestId, context);
		
		if (method == HttpMethod.GET) {
			request = url != null ? new HttpGet(url) : new HttpGet();
		} else if (method == HttpMethod.POST) {
			request = url != null ? new HttpPost(url) : new HttpPost();
			// The body becomes a StringEntity with that class's default charset, and building that
			// entity is what can throw UnsupportedEncodingException.
			if (content != null) {
				((HttpPost)request).setEntity(new StringEntity(content));
			}
		} else if (method == HttpMethod.PUT) {
			request = url != null ? new HttpPut(url) : new HttpPut();
			if (content != null) {
				((HttpPut)request).setEntity(new StringEntity(content));
			}
		} else if (method == HttpMethod.DELETE) {
			request = url != null ? new HttpDelete(url) : new HttpDelete();
		}
		
		// setHeader replaces any earlier header with the same name, and a null or empty map adds
		// none.
		if (headerMap != null && headerMap.size() > 0) {
			for (Map.Entry<String, String> header: headerMap.entrySet()) {
				request.setHeader(header.getKey(), header.getValue());
			}
		}
		this.preparer = preparer;
	}
	
	/**
	 * The shorter constructors pass null for the omitted body, headers or preparer to the full
	 * constructor.
	 */
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, String url, Map<String, String> headerMap, String content) 
			throws UnsupportedEncodingException {
		this(requestId, context, method, url, headerMap, content, null);
	}
	
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, String url, Map<String, String> headerMap) 
			throws UnsupportedEncodingException {
		this(requestId, context, method, url, headerMap, null, null);
	}
	
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, String url)
			throws UnsupportedEncodingException {
		this(requestId, context, method, url, null, null, null);
	}
		
	/**
	 * These two constructors omit the url, so the built request has no URI.
	 */
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, Map<String, String> headerMap, QueueRequestPreparer<QueueHttpRequest> preparer)
			throws UnsupportedEncodingException {
		this(requestId, context, method, null, headerMap, null, preparer);
	}
	
	public QueueHttpRequest(String requestId, Context context, HttpMethod method, Map<String, String> headerMap, String content, QueueRequestPreparer<QueueHttpRequest> preparer)
			throws UnsupportedEncodingException {
		this(requestId, context, method, null, headerMap, content, preparer);
	}
	
	@Override
	public FeechaHttpResponse executeRequest(Map<String, Object> data) {
		FeechaHttpResponse response = new FeechaHttpResponse();
		try {
			if (preparer != null) {
				// The preparer receives this object and can swap the request through setRequest or
				// change the stored request before the auth headers are added.
				this.preparer.prepareRequest(this, data);
			}
			new FeechaHttpRequestor();
			Map<String, String> authHeaders = FeechaHttpRequestor.createFeechaAuthHeader();
			for (Map.Entry<String, String> header: authHeaders.entrySet()) {
				// addHeader appends instead of replacing, and the headers go onto the stored
				// request object, so they stay on it after the call returns.
				request.addHeader(header.getKey(), header.getValue());
			}
			HttpResponse syncResponse = httpRequestor.sendRequestResponse(request);
			
			// The body is read before the status code is taken, and both are copied into the
			// response returned to the queue.
			String responseBody = HttpRequestor.getResponseAsString(syncResponse);
			
			response.setResponse(responseBody);
			response.setStatusCode(syncResponse.getStatusLine().getStatusCode());
		} catch (IOException e) {
			response.setResponse("IOException: " + e.getMessage());
			response.setStatusCode(500);
		}
		
		return response;
	}

	public HttpRequestor getHttpRequestor() {
		return httpRequestor;
	}

	public void setHttpRequestor(HttpRequestor httpRequestor) {
		this.httpRequestor = httpRequestor;
	}

	public HttpUriRequest getRequest() {
		return request;
	}

	public void setRequest(HttpUriRequest request) {
		this.request = request;
	}

	public QueueRequestPreparer<QueueHttpRequest> getPreparer() {
		return preparer;
	}
	
	public void setPreparer(QueueRequestPreparer<QueueHttpRequest> preparer) {
		this.preparer = preparer;
	}	
}
