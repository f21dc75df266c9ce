/*
 * Adapts loopj response callbacks into HttpSimpleCallbackHandler calls, passing the optional
 * context map along unchanged. Its constructors pick how the body is decoded: as a map (key and
 * value classes), as a list, or as a single object. On success the body is decoded and parsed, on
 * a new thread when not in synchronous mode, and the result is sent back through postRunnable.
 * Failures pass the raw body and error to the callback, with a plain IOException mapped to
 * StatusCode.BAD_CONNECTION.
 */
package com.mibedor.android.comms;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class FeechaHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String LOG_TAG = "FeechaHttpResponseHandler";
    private Class<?> jsonEntityClass;
    private Class<?> mapKeyClass;
    private Class<?> mapValueClass;
    private boolean isList;
    private HttpSimpleCallbackHandler callback;
    private Map<String, String> handlerContext;

    /**
     * Sets the map classes but leaves jsonEntityClass null and isList false. parseResponse checks
     * the map classes first.
     */
    public FeechaHttpResponseHandler(Map<String, String> handlerCtx, HttpSimpleCallbackHandler callback, Class<?> objKey,
                                     Class<?> objValue) {
        this.handlerContext = handlerCtx;
        this.callback = callback;
        this.mapKeyClass = objKey;
        this.mapValueClass = objValue;
    }

    public FeechaHttpResponseHandler(Map<String, String> handlerCtx, HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass,
                                     boolean isList) {
        this.handlerContext = handlerCtx;
        this.callback = callback;
        this.jsonEntityClass = jsonEntityClass;
        this.isList = isList;
    }

    public FeechaHttpResponseHandler(Map<String, String> handlerCtx, HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass) {
        this(handlerCtx, callback, jsonEntityClass, false);
    }

    public FeechaHttpResponseHandler(Map<String, String> handlerCtx, HttpSimpleCallbackHandler callback) {
        this(handlerCtx, callback, Object.class);
    }

    /**
     * The constructors without a context map leave handlerContext null, so callbacks receive null
     * as the context.
     */
    public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass,
                                     boolean isList) {
        this.handlerContext = null;
        this.callback = callback;
        this.jsonEntityClass = jsonEntityClass;
        this.isList = isList;
    }

    public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback, Class<?> jsonEntityClass) {
        this(callback, jsonEntityClass, false);
    }

    public FeechaHttpResponseHandler(HttpSimpleCallbackHandler callback) {
        this(callback, Object.class);
    }

    /**
     * With no callback, both onSuccess and onFailure return immediately and the response is
     * dropped.
     */
    public FeechaHttpResponseHandler() {
        this(null);
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBytes) {

        if (callback == null)
            return;

        // A 204 response skips parsing and reports an empty Envelope.
        if (statusCode == HttpStatus.SC_NO_CONTENT) {
            callback.onSuccess(new Envelope<Object>(), handlerContext);
            return;
        }

        // Decoding and JSON parsing happen in this Runnable. postRunnable then routes the outcome
        // back through the handler's own dispatch, so callback methods are invoked from there and
        // not from the parsing thread.
        Runnable parseResponse = new Runnable() {

            @Override
            public void run() {

                final String responseString = getResponseString(responseBytes, getCharset());
                final Envelope responseData = parseResponse(responseString);

                postRunnable(new Runnable() {

                    @Override
                    public void run() {
                        // A null result, from a null body, a failed charset decode or a parse that
                        // returns null, becomes a PARSE_ERROR failure carrying the raw response
                        // string.
                        if (responseData != null)
                            callback.onSuccess(responseData, handlerContext);
                        else
                            callback.onFailure(StatusCode.PARSE_ERROR.httpStatusCode, responseString,
                                    handlerContext, null);
                    }
                });
            }

        };

        // In asynchronous mode each response gets its own new thread. In synchronous mode parsing
        // runs inline on the current thread.
        if (!getUseSynchronousMode())
            new Thread(parseResponse).start();
        else
            parseResponse.run();
    }


    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        if (callback == null)
            return;
        // The check is on the exact class, so only a plain IOException maps to BAD_CONNECTION. Its
        // subclasses keep the original statusCode.
        if (error.getClass() == IOException.class)
            callback.onFailure(StatusCode.BAD_CONNECTION.httpStatusCode, getResponseString(responseBytes, getCharset()),
                    handlerContext, error);
        else
            callback.onFailure(statusCode, getResponseString(responseBytes, getCharset()), handlerContext, error);
    }

    @SuppressWarnings("unchecked")
    protected Envelope parseResponse(String response) {
        if (response == null)
            return null;

        // Order matters here: a map is used only when both map classes are set. Otherwise a null
        // jsonEntityClass is stored as Object.class, and that assignment stays on the field for
        // later responses. isList then chooses between list and single-object deserialization.
        if (mapKeyClass != null && mapValueClass != null)
            return ResponseJsonParser.DeserializeMapResponse(response, mapKeyClass, mapValueClass);

        if (jsonEntityClass == null)
            jsonEntityClass = Object.class;

        return isList ? ResponseJsonParser.DeserializeListResponse(response, jsonEntityClass) :
                ResponseJsonParser.DeserializeObjectResponse(response, jsonEntityClass);
    }

    /**
     * Returns null when the bytes are null. It also returns null, after logging, when the charset
     * is not supported, and in onSuccess that null becomes a PARSE_ERROR.
     */
    public static String getResponseString(byte[] stringBytes, String charset) {

        String response = null;
        if (stringBytes != null)
            try {
                response = new String(stringBytes, charset);
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, "Encoding response into string failed", e);
            }
        return response;
    }

}
