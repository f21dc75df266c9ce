/*
 * Adds a set of Feecha headers from createFeechaAuthHeader to every outgoing request and sends it
 * in one of two ways. Sync requests go through the inherited sendRequestResponse. Async requests
 * create an HttpAsyncConnection, which queues itself with HttpConnectionManager. Each URL first
 * passes through removeSpacesFromUrl. On the sync path the Feecha headers are set on the request
 * before any caller headers; on the async path they are merged into the caller's map, so for a
 * shared name the Feecha value wins.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;
import android.os.Build;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.R;
import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.data.clientserver.Profile;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.SecurityUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class FeechaHttpRequestor extends HttpBaseRequestor {


	@Override
	public HttpResponse sendSyncGetResponse(String url) throws IOException {
		return this.sendSyncGetResponse(url, null);
	}


	@Override
	public HttpResponse sendSyncGetResponse(String url, Map<String, String> headers) throws IOException {
		// Every sync method keeps the same order: build the request, add a body if one is given,
		// set the Feecha headers, set the caller's headers, then send.
		HttpGet get = new HttpGet(removeSpacesFromUrl(url));

		// The headers are built fresh for each call, so a token renewed since the last request is
		// picked up.
		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		//add the Feecha header to the get request
		this.setHeaders(get, feechaHeaders);

		//add the other headers if any
		this.setHeaders(get, headers);

		return this.sendRequestResponse(get);
	}


	@Override
	public HttpResponse sendSyncPostResponse(String url, String payload) throws IOException {
		return this.sendSyncPostResponse(removeSpacesFromUrl(url), payload, null);
	}


	@Override
	public HttpResponse sendSyncPostResponse(String url, String payload, Map<String, String> headers) throws UnsupportedEncodingException, IOException {
		HttpPost post = new HttpPost(removeSpacesFromUrl(url));

		// A null payload sends the request with no body. As on the async path, a UTF-8 charset
		// is passed to StringEntity here.
		if (payload != null) {
			post.setEntity(new StringEntity(payload, "UTF-8"));
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		// add the Feecha header to the post request
		this.setHeaders(post, feechaHeaders);

		// add the other headers if any
		this.setHeaders(post, headers);

		return this.sendRequestResponse(post);
	}


	@Override
	public HttpResponse sendSyncPutResponse(String url, String payload) throws IOException {
		return this.sendSyncPutResponse(removeSpacesFromUrl(url), payload, null);
	}


	@Override
	public HttpResponse sendSyncPutResponse(String url, String payload, Map<String, String> headers) throws IOException {
		HttpPut put = new HttpPut(removeSpacesFromUrl(url));

		// A null payload leaves the PUT with no body, while an empty string still gets a
		// zero-length UTF-8 entity.
		if (payload != null) {
			put.setEntity(new StringEntity(payload, "UTF-8"));
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		//add the Feecha header to the put request
		this.setHeaders(put, feechaHeaders);

		//add the other headers if any
		this.setHeaders(put, headers);

		return this.sendRequestResponse(put);

	}


	@Override
	public HttpResponse sendSyncDeleteResponse(String url, Map<String, String> headers) throws IOException {
		HttpDelete delete = new HttpDelete(removeSpacesFromUrl(url));

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		//add the Feecha header to the delete request
		this.setHeaders(delete, feechaHeaders);

		//add the other headers if any
		this.setHeaders(delete, headers);

		return this.sendRequestResponse(delete);
	}


	@Override
	public HttpResponse sendSyncDeleteResponse(String url) throws ClientProtocolException, IOException {
		return this.sendSyncDeleteResponse(removeSpacesFromUrl(url), null);
	}


	@Override
	public HttpAsyncConnection sendAsyncGetRequest(String url, Map<String, String> headers, Context context) {
		// Callers may pass null; a new map is made so the Feecha headers have somewhere to go.
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		// This modifies the caller's own map, so after the call the map passed in also holds the
		// Feecha headers.
		headers.putAll(feechaHeaders);

		// With only a Context, responses go to an HttpCallbackDefaultHandler built from it rather
		// than to a caller-supplied handler.
		HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
		// get builds the HttpGet, sets these headers and pushes the connection onto the
		// HttpConnectionManager queue, so the request is not sent from this thread.
		connection.get(removeSpacesFromUrl(url), headers);

		// The connection is returned so the caller can cancelConnection it later.
		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncGetRequest(String url, Map<String, String> headers, HttpCallbackHandler handler) {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(handler);
		connection.get(removeSpacesFromUrl(url), headers);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncPostRequest(String url, Map<String, String> headers, Context context, String payload) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
		// The string becomes the body now and the object slot is null; post also sets a JSON
		// content-type header.
		connection.post(removeSpacesFromUrl(url), headers, payload, null);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncPostRequest(String url, Map<String, String> headers, HttpCallbackHandler handler, Object payloadObject) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(handler);
		// Here no body is set and the object is kept instead; HttpAsyncConnection.run serializes
		// it to JSON before each try unless it is a String.
		connection.post(removeSpacesFromUrl(url), headers, null, payloadObject);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> headers, Context context, String payload) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
		connection.put(removeSpacesFromUrl(url), headers, payload, null);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> headers, HttpCallbackHandler handler, Object payload) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(handler);
		// This overload is chosen only when the payload's static type is not String; a String
		// argument resolves to the overload below, which sends it unchanged as the body.
		connection.put(removeSpacesFromUrl(url), headers, null, payload);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> headers, HttpCallbackHandler handler, String payload) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(handler);
		connection.put(removeSpacesFromUrl(url), headers, payload, null);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncDeleteRequest(String url, Map<String, String> headers, Context context) {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
		connection.delete(removeSpacesFromUrl(url), headers);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncDeleteRequest(String url, Map<String, String> headers, HttpCallbackHandler handler) {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		HttpAsyncConnection connection = new HttpAsyncConnection(handler);
		connection.delete(removeSpacesFromUrl(url), headers);

		return connection;
	}


	@Override
	public HttpAsyncConnection sendAsyncFormPostRequest(String url, String formdata, Map<String, String> headers, HttpCallbackHandler handler) throws UnsupportedEncodingException {
		if (headers == null) {
			headers = new HashMap();
		}

		Map<String, String> feechaHeaders = createFeechaAuthHeader();

		headers.putAll(feechaHeaders);

		// The form encoding and queueing are left to the base class; only the Feecha headers are
		// added here, again overwriting caller entries that share a name.
		return super.sendAsyncFormPostRequest(removeSpacesFromUrl(url), formdata, headers, handler);
	}


	@Override
	public HttpAsyncConnection sendAsyncFormPostRequest(String url, Map<String, String> formDataMap, Map<String, String> headers, HttpCallbackHandler callback) throws UnsupportedEncodingException {
		// The map is flattened by mapToFormString and handed to the string overload, which adds
		// the headers.
		return this.sendAsyncFormPostRequest(removeSpacesFromUrl(url), mapToFormString(formDataMap), headers, callback);
	}


	/**
	 * Sends the request directly on the inherited client and returns the last response received.
	 * If both tries get a 401, the second 401 response is returned and the token has been renewed
	 * twice.
	 */
	public HttpResponse sendRequest(HttpUriRequest request) throws IOException {
		HttpResponse response = null;

		// if not logged in send as usual if logged in: check for 401 errors
		if (!SharedFeechaData.getInstance().isUserLoggedIn()) {
			// When logged out there is a single attempt, whatever the status.
			response = this.client.execute(request);
		}
		else {
			boolean isAuthorised = false;

			// try twice at most
			int maxRetries = 2;

			int numTries = 0;

			// Trace: the first try gets 401, the token is renewed and numTries becomes 1; the
			// second try gets 200, isAuthorised becomes true and the loop ends. Any status other
			// than 401, error codes included, counts as authorised and stops the loop.
			while (!isAuthorised && numTries < maxRetries) {
				response = this.client.execute(request);

				// 401: renew the ID token and try again
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					// The result of renewFeechaToken is not read; the second try is made whether
					// or not the renewal worked.
					LoginManager loginManager = new LoginManager(FeechaApp.getAppContext(), true);
					loginManager.renewFeechaToken();
					// The same request object is reused, so headers freshly built from the renewed
					// token are set on it in place for the next try.
					this.setHeaders(request, createFeechaAuthHeader());
				}
				else {
					isAuthorised = true;
				}

				numTries++;
			}
		}

		return response;
	}


	/**
	 * Builds a new map from the current app state each time it is called, so it reflects login,
	 * keychain and profile changes at that moment. HttpAsyncConnection.run also calls it to
	 * refresh headers after the token changes.
	 */
	public static Map<String, String> createFeechaAuthHeader() {
		Map<String, String> feechaHeaders = new HashMap<String, String>();

		feechaHeaders.put("x-feecha-android-version",
				FeechaApp.getAppContext()
						.getString(R.string.versionName));

		// This is the default locale as text, for example en_US.
		feechaHeaders.put("x-feecha-locale",
				Locale.getDefault()
						.toString());

		// These are the logged-out values, uid 0 and auth UNKNOWN, and they stay unless the user
		// is logged in.
		long userId = 0;
		String token = "UNKNOWN";

		if (SharedFeechaData.getInstance()
				.isUserLoggedIn()) {
			KeyChain keychain = KeyChain.getInstance();
			token = keychain.getString("token");

			String username = keychain.getUsername();

			// if a username is known, the auth is based off the username
			// and the token
			if (username != null) {
				// Lower-casing with Locale.US gives the same result under every device locale,
				// avoiding for example the Turkish dotless i. Example: username Alice and token t1
				// give encryptString("alicet1").
				token = SecurityUtil.encryptString(username.toLowerCase(Locale.US)
						+ token);
			}

			Profile currentUser = SharedFeechaData.getInstance()
					.getCurrentProfile();
			userId = currentUser.getUserId();
		}

		feechaHeaders.put("x-feecha-device-token",
				SharedFeechaData.getInstance()
						.getDeviceToken());

		// The long is written as decimal text, so 42 becomes "42".
		feechaHeaders.put("x-feecha-uid", "" + userId);

		// put the auth token in
		feechaHeaders.put("x-feecha-auth", token);

		// put the OS version in
		feechaHeaders.put("x-feecha-os-version",
				"" + Build.VERSION.SDK_INT);

		// put the UDID in
		feechaHeaders.put("x-feecha-udid",
				SharedFeechaData.getInstance()
						.getUDID());

		return feechaHeaders;
	}

}
