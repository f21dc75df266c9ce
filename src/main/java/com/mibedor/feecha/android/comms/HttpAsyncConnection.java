package com.mibedor.feecha.android.comms;

import android.os.Message;

import com.mibedor.feecha.android.account.LoginManager;
import com.mibedor.feecha.android.data.clientserver.Response;
import com.mibedor.feecha.android.prefs.KeyChain;
import com.mibedor.feecha.android.shared.SharedFeechaData;
import com.mibedor.feecha.android.util.JSON;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Encapsulates an Async request to a URL. This class handles login errors when sending them
 */
public class HttpAsyncConnection extends HttpAsyncBaseConnection {

	private HttpUriRequest httpRequest;

	private Object payloadObj; // serialized to JSON as the request body when it is not a String

	private String sessionToken = KeyChain.getInstance().getString("token"); // when the call was made

	public HttpAsyncConnection(HttpCallbackHandler callback) {
		super(callback);
	}

	public HttpAsyncConnection(HttpCallbackHandler callback, int numRetries) {
		super(callback, numRetries);
	}

	public HttpUriRequest getHttpRequest() {
		return this.httpRequest;
	}

	public void setHttpRequest(HttpUriRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	public Runnable get(String url, Map<String, String> headers) {
		this.httpRequest = new HttpGet(url);

		this.setHeaders(this.httpRequest, headers);

		HttpConnectionManager.getInstance().pushQueue(this);

		return this;
	}

	public void post(String url, Map<String, String> headers, String payload, Object payloadObject) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);

		// Headers
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		// This changes a map the caller passed in. Only post sets a content type; put adds none of
		// its own.
		headers.put("content-type", "application/json");

		this.setHeaders(post, headers);

		// A null or empty String payload leaves the body unset, as when the body comes from
		// payloadObject.
		if (payload != null && !payload.equals("")) {
			post.setEntity(new StringEntity(payload, HTTP.UTF_8));
		}

		this.payloadObj = payloadObject;
		this.httpRequest = post;

		HttpConnectionManager.getInstance().pushQueue(this);
	}

	public void put(String url, Map<String, String> headers, String payload, Object payloadObj) throws UnsupportedEncodingException {
		HttpPut put = new HttpPut(url);

		// put neither creates a map nor adds a content type, so a null header map adds nothing.
		this.setHeaders(put, headers);

		if (payload != null && !payload.equals("")) {
			put.setEntity(new StringEntity(payload, HTTP.UTF_8));
		}

		this.payloadObj = payloadObj;
		this.httpRequest = put;

		HttpConnectionManager.getInstance().pushQueue(this);
	}

	public void delete(String url, Map<String, String> headers) {
		HttpDelete delete = new HttpDelete(url);

		this.setHeaders(delete, headers);

		this.httpRequest = delete;

		HttpConnectionManager.getInstance().pushQueue(this);

	}

	public void formPost(String url, String formdata, Map<String, String> headers) throws UnsupportedEncodingException {
		HttpPost post = new HttpPost(url);

		post.setEntity(new StringEntity(formdata));

		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		headers.put("Content-type", "application/x-www-form-urlencoded");
		this.setHeaders(post, headers);

		this.httpRequest = post;

		HttpConnectionManager.getInstance().pushQueue(this);
	}

	public void formPost(String url, Map<String, String> formDataMap, Map<String, String> headers) throws UnsupportedEncodingException {
		// Keys and values are joined as given, without URL encoding, in the map's iteration order.
		// For example, {a=1, b=2} can give "a=1&b=2". An empty map sends an empty body, and a null
		// map throws.
		String formData = "";

		Iterator<String> iter = formDataMap.keySet().iterator();

		String key = "";

		while (iter.hasNext()) {
			key = iter.next();

			if (formData.equals("")) {
				formData += key + "=" + formDataMap.get(key);
			}
			else {
				formData += "&" + key + "=" + formDataMap.get(key);
			}
		}

		this.formPost(url, formData, headers);
	}

	@Override
	public void cancelConnection() {
		HttpConnectionManager.getInstance().cancel(this);
		// With the handler cleared, a later run() sends no messages and stops after the first
		// response.
		this.clearConnection();
	}

	public void clearConnection() {
		this.handler = null;
		this.httpRequest = null;
	}

	@Override
	public void run() {
		// Message codes sent by run(): 6 started, 1 success with a Response, 5 client error, 4
		// server error, 3 authorisation error, 2 login error, 7 exception.
		if (this.handler != null) {
			this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.STARTED, "Async Connection started"));
		}

		HttpResponse response;
		Response responseObject;

		for (int i = 0; i <= this.numRetries; i++) {
			try {
				boolean makeCallAgainDueToRelogin = false;

				// Serialize the payload object to JSON as the request body
				if ((this.httpRequest instanceof HttpPost || this.httpRequest instanceof HttpPut) && this.payloadObj != null && !(this.payloadObj instanceof String)) {
					if (this.httpRequest instanceof HttpPost) {
						((HttpPost) this.httpRequest).setEntity(new StringEntity(JSON.SerializeAsString(this.payloadObj), HTTP.UTF_8));
					}
					else if (this.httpRequest instanceof HttpPut) {
						((HttpPut) this.httpRequest).setEntity(new StringEntity(JSON.SerializeAsString(this.payloadObj), HTTP.UTF_8));
					}
				}

				// The headers given when the call was made, while its session was held, stay unless
				// the token has changed since (a renewal), so that a retry carries the new one.
				String token = KeyChain.getInstance().getString("token");
				if (token != null && !token.equals(this.sessionToken)) {
					Map<String, String> feechaHeaders = FeechaHttpRequestor.createFeechaAuthHeader();
					this.setHeaders(this.httpRequest, feechaHeaders);
				}

				response = this.httpRequestor.sendRequestResponse(this.httpRequest);
				String responseString = HttpRequestor.getResponseAsString(response);
				int responseCode = response.getStatusLine().getStatusCode();

				if (this.handler != null) {
					// The checks run in this order and the first match wins. A code counted as a
					// client error never reaches the auth branches.
					if (HttpRequestor.isSuccessful(responseCode)) {
						// convert the responseString into an Object
						responseObject = new Response();

						responseObject.setResponse(responseString);

						// A deserialization failure is only logged. The success message still goes
						// out with the raw string and no data.
						try {
							Map<String, String> handlerContext = this.handler.getHandlerContext();

							// RESPONSE_TYPE_LIST matters only when RESPONSE_CLASS is present.
							if (handlerContext.containsKey("RESPONSE_CLASS")) {
								if (handlerContext.containsKey("RESPONSE_TYPE_LIST")) {
									responseObject.setData(JSON.DeserializeListResponse(responseString, Class.forName(handlerContext.get("RESPONSE_CLASS"))));
								}
								else {
									responseObject.setData(JSON.DeserializeObjectResponse(responseString, Class.forName(handlerContext.get("RESPONSE_CLASS"))));
								}
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}

						this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.SUCCESS, responseObject));

						// break out of the loop
						break;
					}
					else if (HttpRequestor.isClientError(responseCode, responseString)) {
						this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.CLIENT_ERROR, responseString));
						break;
					}
					else if (HttpRequestor.isServerError(responseCode)) {
						this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.SERVER_ERROR, responseString));
						break;
					}
					else if (HttpRequestor.isAuthorisationError(responseCode)) {
						this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.AUTHORISATION_FAILED, responseString));
						break;
					}
					else if (HttpRequestor.isAuthenticationError(responseCode)) {

						// if a token renewal is being performed do not try to re-login
						if (HttpConnectionManager.getInstance().isRenewingToken() || !SharedFeechaData.getInstance().isUserLoggedIn()) {
							// put the iteration to max so it will not be repeated
							i = this.numRetries;

							// Logged in here means another connection is renewing, so this one is
							// paused rather than failed. Logged out gets the login error.
							if (SharedFeechaData.getInstance().isUserLoggedIn()) {
								// this will be started again after the renew is finished
								HttpConnectionManager.getInstance().pause(this);
								break;
							}
							else {
								// login error
								this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.AUTHENTICATION_FAILED, responseString));
								break;
							}
						}
						else {
							// first get the login data
							HttpConnectionManager.getInstance().setRenewingToken(true);

							// While the flag is set, other connections that get an authentication
							// error pause instead of starting a second renewal.
							LoginManager lManager = new LoginManager(this.handler.getContext(), false);

							// do not run the normal login action for this renewal
							lManager.setDoNormalLoginAction(false);

							// The call is retried only if renewal succeeded and a retry remains.
							makeCallAgainDueToRelogin = lManager.renewFeechaToken();

							// set it to false now that it has finished
							HttpConnectionManager.getInstance().setRenewingToken(false);

							// do not send the login error message if the call is going to be retried
							if (i != this.numRetries && makeCallAgainDueToRelogin) {
								continue;
							}
							else {
								this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.AUTHENTICATION_FAILED, responseString));
							}

						}
					}

					// could not login
					if (!makeCallAgainDueToRelogin) {
						break;
					}
				}
				else {
					// Without a handler the response is dropped and no further attempt is made.
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				// Without a handler an exception does not break the loop, so the request is tried
				// again until attempts run out.
				if (this.handler != null) {
					this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.NO_CONNECTION, "IOException occured: " + e.getMessage()));
					break;
				}
			}

		}// for loop

		// Reached whichever branch ended the loop, so the manager is told of completion in every
		// case.
		HttpConnectionManager.getInstance().didComplete(this);
	}

}
