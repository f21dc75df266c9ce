/*
 * Provides the shared HTTP layer that subclasses build on: one Apache HttpClient is created in the
 * constructor and kept in a field, and it runs every request passed to sendRequestResponse.
 * Subclasses supply the plain GET, POST, PUT and DELETE variants, both synchronous and
 * asynchronous. Form posts are built here: a map is flattened to key=value pairs, spaces in the
 * URL are escaped and the form content type is set. Static helpers read a response body as text
 * and sort status codes into success, authentication, authorisation, client and server errors,
 * which callers can use to pick an outcome.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;

import com.mibedor.feecha.android.data.clientserver.StatusCode;
import com.mibedor.feecha.android.data.clientserver.StatusResponse;
import com.mibedor.feecha.android.util.JSON;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public abstract class HttpBaseRequestor
{   
    /**
     * Created once per instance and reused for each request sent through sendRequestResponse.
     */
    protected HttpClient client;
    
    public HttpBaseRequestor()
    {
        client = new DefaultHttpClient();
    }
    
    public abstract HttpResponse sendSyncGetResponse(String uri) throws IOException;
    public abstract HttpResponse sendSyncGetResponse(String uri, Map<String, String> requestHeaderValues) throws IOException;
    public abstract HttpResponse sendSyncPostResponse(String uri, String content) throws IOException;
    public abstract HttpResponse sendSyncPostResponse(String uri, String content, Map<String, String> requestHeaderValues) throws UnsupportedEncodingException, IOException;
    public abstract HttpResponse sendSyncPutResponse(String uri, String content) throws IOException;
    public abstract HttpResponse sendSyncPutResponse(String uri, String content, Map<String, String> requestHeaderValues) throws IOException;
    public abstract HttpResponse sendSyncDeleteResponse(String uri) throws ClientProtocolException, IOException;
    public abstract HttpResponse sendSyncDeleteResponse(String uri, Map<String, String> requestHeaderValues) throws IOException;
    
    /**
     * Sends postData as the raw body of a POST and blocks until the response returns. A null
     * header map is replaced by a new one. A non-null map is written to, so the caller's map keeps
     * the Content-type entry afterwards, and any earlier Content-type value in it is replaced.
     */
    public HttpResponse sendSyncFormPostRequest(String uri, String postData, Map<String, String> requestHeaderValues) throws UnsupportedEncodingException, IOException
    {
        HttpPost httppost = new HttpPost(removeSpacesFromUrl(uri));
        // The one-argument StringEntity uses the library's default charset, unlike the UTF-8
        // entities that HttpRequestor builds for plain POST and PUT.
        StringEntity strEntity = new StringEntity(postData);
        httppost.setEntity(strEntity);
        
        if(requestHeaderValues == null)
        {
            requestHeaderValues = new HashMap<String, String>();
        }
        
        // Add Content-type header as application/x-www-form-urlencoded
        requestHeaderValues.put("Content-type", "application/x-www-form-urlencoded");
        
        // Headers are applied after the Content-type entry is added so that it reaches the
        // request.
        setHeaders(httppost, requestHeaderValues);
        
        return sendRequestResponse(httppost);
    }
    
    /**
     * Flattens postData into key=value pairs joined by '&', in the map's key iteration order and
     * with keys and values as they stand, then delegates to the string overload. For example,
     * {user=a, pin=1} iterated in that order gives user=a&pin=1. The URL is escaped here and again
     * in the delegate, where the second pass finds no spaces left.
     */
    public HttpResponse sendSyncFormPostRequest(String uri, Map<String, String> postData, Map<String, String> requestHeaderValues) throws UnsupportedEncodingException, IOException 
    {
        String strPostData = "";
        for(String key : postData.keySet())
        {
            if(strPostData.equals(""))
            {
                strPostData += key + "=" + postData.get(key);
            }
            else
            {
                strPostData += "&" + key + "=" + postData.get(key);
            }
        }      
        
        return sendSyncFormPostRequest(removeSpacesFromUrl(uri), strPostData, requestHeaderValues);
    }
    
    public abstract HttpAsyncConnection sendAsyncGetRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler);
    
    public abstract HttpAsyncConnection sendAsyncGetRequest(String uri, Map<String, String> requestHeaderValues, Context context);
    
    public abstract HttpAsyncConnection sendAsyncPostRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, Object postObject) throws Exception;
    public abstract HttpAsyncConnection sendAsyncPostRequest(String uri, Map<String, String> requestHeaderValues, Context context, String content) throws Exception;
    
    public abstract HttpAsyncConnection sendAsyncPutRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, Object putObject) throws Exception;
    public abstract HttpAsyncConnection sendAsyncPutRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, String content) throws Exception;
    public abstract HttpAsyncConnection sendAsyncPutRequest(String uri, Map<String, String> requestHeaderValues, Context context, String content) throws Exception;
    
    public abstract HttpAsyncConnection sendAsyncDeleteRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler);
    public abstract HttpAsyncConnection sendAsyncDeleteRequest(String uri, Map<String, String> requestHeaderValues, Context context);
    
    /**
     * Passes the escaped URL, the form body and the headers to a new HttpAsyncConnection bound to
     * callbackHandler, then returns that connection.
     */
    public HttpAsyncConnection sendAsyncFormPostRequest(String uri, String postData, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler) throws UnsupportedEncodingException 
    {
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.formPost(removeSpacesFromUrl(uri), postData, requestHeaderValues);
        return connection;
    }
    
    /**
     * Same as the string overload, with the body built by mapToFormString.
     */
    public HttpAsyncConnection sendAsyncFormPostRequest(String uri, Map<String, String> postData, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler) throws UnsupportedEncodingException 
    {
        return sendAsyncFormPostRequest(removeSpacesFromUrl(uri), mapToFormString(postData), requestHeaderValues, callbackHandler);
    }

    /**
     * Wraps the OrderedQueueRequest in its own connection object and calls start on it before
     * returning it.
     */
    public HttpAsyncOrderedQueueConnection sendAsyncQueueRequest(OrderedQueueRequest request, HttpCallbackHandler callbackHandler) {
    	HttpAsyncOrderedQueueConnection connection = new HttpAsyncOrderedQueueConnection(request, callbackHandler);
    	connection.start();
    	return connection;
    }
    
    /**
     * Runs the request on the shared client and returns its response. The entity is left for the
     * caller to read, for example with getResponseAsString.
     */
    public HttpResponse sendRequestResponse(HttpUriRequest uriRequest) throws IOException
    {
        HttpResponse response = client.execute(uriRequest);
        return response;
    }
    
    /**
     * Copies each map entry onto the request with setHeader, so a header already present under the
     * same name is replaced. A null map leaves the request unchanged, and the same request object
     * is returned either way.
     */
    protected HttpUriRequest setHeaders(HttpUriRequest uriRequest, Map<String, String> requestHeaderValues)
    {
        if(requestHeaderValues != null)
        {
            Set<Entry<String, String>> headerSet = requestHeaderValues.entrySet();
            for(Entry<String, String> currentEntry : headerSet)
            {
                uriRequest.setHeader(currentEntry.getKey(), currentEntry.getValue());
            }
            
            return uriRequest;
        }
        else
        {
            return uriRequest;
        }
    }
    
    /**
     * The first pair is written bare and every later one gets a leading '&', so {a=1, b=2} yields
     * a=1&b=2 and an empty map yields an empty string. The emptiness test only matches before the
     * first pair, because each pair contains '='.
     */
    public static String mapToFormString(Map<String, String> map) 
    {
        String result = "";
        
        for(String key : map.keySet())
        {
            if(result.equals(""))
            {
                result += key + "=" + map.get(key);
            }
            else
            {
                result += "&" + key + "=" + map.get(key);
            }
        }  
        
        return result;
    }
    
    /**
     * Reads the whole entity as text, using the charset from its content type where one is given,
     * and returns null when the response has no entity. A streamed entity is consumed by this read
     * and cannot be read again.
     */
    public static String getResponseAsString(HttpResponse response) throws IOException
    {
        HttpEntity resEntityGet = response.getEntity();  
        if (resEntityGet != null) 
        {  
            return EntityUtils.toString(resEntityGet);
        } 
        
        return null;
    }
    
    /**
     * Only spaces are escaped, so 'a b' becomes 'a%20b'; other characters pass through unchanged.
     */
    protected String removeSpacesFromUrl(String uri)
    {
        return uri.replace(" ", "%20");
    }
    
    /**
     * True for the 2xx range only: 204 gives true, while 199 and 300 give false.
     */
    public static boolean isSuccessful(int statusCode)
    {
        if(statusCode >= 200 && statusCode < 300)
        {
            return true;
        }
        return false;
    }
    
    public static boolean isAuthenticationError(int statusCode)
    {
        if(statusCode == 401)
        {
            return true;
        }
        return false;
    }
    
    public static boolean isAuthorisationError(int statusCode)
    {
        if(statusCode == 403)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Codes 400 and 404 through 499 count as client errors outright. Every other code, including
     * 401, 402, 403 and 200, is a client error only when the body parses as a StatusResponse whose
     * status is INCORRECT_PASSWORD. A parse failure is printed and leaves the result false.
     */
    public static boolean isClientError(int statusCode, String response) {
    	boolean result = false;

        if (statusCode == 400 || (statusCode > 403 && statusCode < 500)) {
            result = true;
        }
        else {
	        try {
	        	// Handle fringe client errors where we need to inspect the response further.
	        	if (response != null && !response.equals("")) {
		        	// The HTTP response code alone is not enough here, so
		        	// inspect the response body for an incorrect password status.
	        		StatusResponse statusResponse = JSON.DeserializeAsObject(response, StatusResponse.class);

	                if (statusResponse != null && statusResponse.getStatus() != null) {
			        	if (statusResponse.getStatus().getStatusCode() == StatusCode.INCORRECT_PASSWORD)
			        		result = true;
	        		}
	        	}
			} 
	        catch (Exception e) {
	        	e.printStackTrace();
			}
        }

        return result;
    }
    
    /**
     * True for 500 through 599; 600 and above fall outside.
     */
    public static boolean isServerError(int statusCode)
    {
        if(statusCode >= 500 && statusCode < 600)
        {
            return true;
        }
        return false;
    }
}
