/*
 * Base class for REST callers. It holds one loopj HTTP client, either synchronous or from
 * AsyncHttpClientGenerator, and the caller's result callback. The protected get, post, put and
 * delete methods pass a FeechaHttpResponseHandler straight to that client. The static helpers
 * build request URLs in place in a StringBuilder, by substituting a placeholder or appending query
 * parameters.
 */
package com.mibedor.android.comms;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.SyncHttpClient;

import java.io.UnsupportedEncodingException;
import java.util.Collection;

import org.apache.http.entity.StringEntity;

public abstract class BaseServiceInitiator {

	protected AsyncHttpClient client;
	protected HttpSimpleCallbackHandler responseHandler;

	public BaseServiceInitiator(boolean isSync,
			HttpSimpleCallbackHandler callback) {
		// A SyncHttpClient completes each request on the calling thread. The async client returns
		// right away and reports through the handler later.
		client = isSync ? new SyncHttpClient() : AsyncHttpClientGenerator
				.asyncHttpClient();
		responseHandler = callback;
	}

	protected RequestHandle get(String url,
			FeechaHttpResponseHandler feechaHttpResponseHandler) {
		return client.get(url, feechaHttpResponseHandler);
	}

	protected RequestHandle post(Context context, String url,
			String requestEntityJson,
			FeechaHttpResponseHandler feechaHttpResponseHandler)
			throws UnsupportedEncodingException {

		// A null JSON string sends no body. Otherwise the string is sent as a StringEntity with
		// content type application/json, and creating that entity is what can throw
		// UnsupportedEncodingException. The same applies to put below.
		return client.post(context, url,
				(requestEntityJson == null) ? null : new StringEntity(
						requestEntityJson), "application/json",
				feechaHttpResponseHandler);
	}

	protected RequestHandle delete(String url,
			FeechaHttpResponseHandler feechaHttpResponseHandler) {
		return client.delete(url, feechaHttpResponseHandler);
	}

	protected RequestHandle put(Context context, String url,
			String requestEntityJson,
			FeechaHttpResponseHandler feechaHttpResponseHandler)
			throws UnsupportedEncodingException {
		return client.put(context, url,
				(requestEntityJson == null) ? null : new StringEntity(
						requestEntityJson), "application/json",
				feechaHttpResponseHandler);
	}

	public static void replaceUrlConstant(StringBuilder apiUrl,
			String constent, String withValue) {
		// Only the first occurrence is replaced. For example, "/users/{id}" with "{id}" and "42"
		// becomes "/users/42". When the text is not found, indexOf gives -1 and the builder is
		// left unchanged.
		int matchedAt = apiUrl.indexOf(constent);
		if (matchedAt > 0) {
			apiUrl.replace(matchedAt, matchedAt + constent.length(), withValue);
		}
	}

	public static void appendCursor(StringBuilder apiUrl, String cursor) {
		appendQueryParam(apiUrl, "cursor", cursor);
	}

	public static void appendListQueryParam(StringBuilder apiUrl,
			String paramName, Collection<String> list) {

		if (list == null || paramName == null)
			return;
		// Each item becomes its own repeated parameter. For example, name "tag" with items [a, b]
		// appends "?tag=a&tag=b", and null or empty items are skipped.
		for (String listItem : list)
			appendQueryParam(apiUrl, paramName, listItem);
	}

	public static void appendQueryParam(StringBuilder apiUrl, String paramName,
			String paramValue) {
		// Null or empty values add nothing, not even a separator.
		if (paramValue == null || paramValue.isEmpty())
			return;

		// if question mark is already appended.
		if (apiUrl.indexOf("?") > 0) {
			apiUrl.append('&');
		} else {
			apiUrl.append('?');
		}

		// Name and value are appended exactly as given. For example, "/list" with cursor "c1"
		// becomes "/list?cursor=c1", and a following "limit"="10" turns it into
		// "/list?cursor=c1&limit=10".
		apiUrl.append(paramName + "=" + paramValue);
	}
}
