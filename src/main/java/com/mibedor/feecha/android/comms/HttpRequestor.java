/*
 * Implements the abstract request methods of HttpBaseRequestor. The synchronous GET, POST, PUT and
 * DELETE calls build an Apache request for the URI as given, apply the header map with setHeaders
 * and block in sendRequestResponse on the shared client. File and byte uploads take a separate
 * path through HttpURLConnection and report only a status code or an error message in a
 * FeechaHttpResponse. Each asynchronous call creates an HttpAsyncConnection, starts the matching
 * verb on it and returns it. The Context overloads wrap the context in an
 * HttpCallbackDefaultHandler with no simple handler, while the others use the handler passed in.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;

public class HttpRequestor extends HttpBaseRequestor
{   
    /**
     * Delegates with a null header map, which setHeaders ignores.
     */
    public HttpResponse sendSyncGetResponse(String uri) throws IOException
    {
        return sendSyncGetResponse(uri, null);
    }
    
    public HttpResponse sendSyncGetResponse(String uri, Map<String, String> requestHeaderValues) throws IOException
    {
        HttpGet httpget = new HttpGet(uri);
        setHeaders(httpget, requestHeaderValues);
        
        return sendRequestResponse(httpget);
    }
    
    public HttpResponse sendSyncPostResponse(String uri, String content) throws IOException
    {
        return sendSyncPostResponse(uri, content, null);
    }
    
    /**
     * A null content sends the POST with no body; otherwise the text is encoded as UTF-8.
     */
    public HttpResponse sendSyncPostResponse(String uri, String content, Map<String, String> requestHeaderValues) throws UnsupportedEncodingException, IOException
    {
        HttpPost httppost = new HttpPost(uri);
        
        if(content != null)
        {
            StringEntity strEntity = new StringEntity(content, "UTF-8");
            httppost.setEntity(strEntity); 
        }
        
        setHeaders(httppost, requestHeaderValues);
        
        return sendRequestResponse(httppost);
    }
    
    public HttpResponse sendSyncPutResponse(String uri, String content) throws IOException
    {
        return sendSyncPutResponse(uri, content, null);
    }
    
    public HttpResponse sendSyncPutResponse(String uri, String content, Map<String, String> requestHeaderValues) throws IOException
    {
        HttpPut httpput = new HttpPut(uri);
        
        if(content != null)
        {
            StringEntity strEntity = new StringEntity(content, "UTF-8"); 
            httpput.setEntity(strEntity); 
        }
        
        setHeaders(httpput, requestHeaderValues);
        
        return sendRequestResponse(httpput);
    }
    
    public HttpResponse sendSyncDeleteResponse(String uri, Map<String, String> requestHeaderValues) throws IOException
    {
        HttpDelete httpdelete = new HttpDelete(uri);
        setHeaders(httpdelete, requestHeaderValues);
        return sendRequestResponse(httpdelete);
    }
    
    /**
     * The path is wrapped in a File, and a missing file fails with an IOException when it is
     * opened.
     */
    public FeechaHttpResponse uploadFileSync(String uri, String filePath, HttpMethod method, Map<String, String> requestHeaderValues) throws IOException 
    {
        return uploadFileSync(uri, new File(filePath), method, requestHeaderValues);
    }
    
    /**
     * Reads the entire file into memory before sending. The length is cast to int, so the file
     * must fit in a single array; a zero-length file yields an empty body.
     */
    public FeechaHttpResponse uploadFileSync(String uri, File infile, HttpMethod method, Map<String, String> requestHeaderValues) throws IOException 
    {
        // Create a byte array of the right size
        byte [] bFile = new byte[(int) infile.length()];

        try {
            // Read the binary file into the byte array
            FileInputStream fileInputStream = new FileInputStream(infile);
            // Errors while reading are printed and thrown, so no partial buffer is uploaded.
            try {
                // read may return fewer bytes than asked for, so the loop advances offset until
                // the array is full. For example, a 10-byte file read as 6 and then 4 bytes ends
                // with offset 10. A -1 before that point means the stream ended early.
                int offset = 0;
                while (offset < bFile.length) {
                    int count = fileInputStream.read(bFile, offset, bFile.length - offset);
                    if (count < 0) {
                        throw new IOException("Unexpected end of file: " + infile.getPath());
                    }
                    offset += count;
                }
            } finally {
                // Closing in finally releases the file handle whether or not the read completed.
                fileInputStream.close();
            }
        } catch(IOException e) {
            e.printStackTrace();
            throw e;
        }
         
        return uploadContentSync(uri, bFile, method, requestHeaderValues);
    }
    
    /**
     * Sends content as the raw body with the given method and headers, then returns with only the
     * status code filled in; the response body is not read.
     */
    public FeechaHttpResponse uploadContentSync(String uri, byte[] content, HttpMethod method, Map<String, String> requestHeaderValues) throws IOException
    {
        FeechaHttpResponse response = new FeechaHttpResponse();
        URL connectURL = new URL(uri);
        
        // openConnection does not connect yet, so headers and the method can still be set before
        // getOutputStream.
        HttpURLConnection urlConnection= (HttpURLConnection) connectURL.openConnection();
        if(requestHeaderValues != null)
        {
            for(Entry<String, String> entry : requestHeaderValues.entrySet())
            {
                // addRequestProperty adds to any value the connection already holds under that
                // name instead of replacing it.
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        
        // Required before getOutputStream; without it, HttpURLConnection refuses to open an output
        // stream.
        urlConnection.setDoOutput(true);
        // The enum name is the verb, so HttpMethod.PUT sends PUT.
        urlConnection.setRequestMethod(method.toString());

        // A failure to connect or open the stream is thrown to the caller rather than turned into
        // a 500 below.
        OutputStream out = urlConnection.getOutputStream();
        try 
        {
            out.write(content);
            // getResponseCode completes the exchange and waits for the server's status line.
            response.setStatusCode(urlConnection.getResponseCode());
        } 
        catch(Exception e)
        {
            e.printStackTrace();
            // Any failure while writing or waiting for the status becomes status 500 with the
            // exception message, which isServerError would classify as a server error.
            response.setStatusCode(500);
            response.setResponse("Exception occured when writing data to stream. " + e.getMessage());
        }
        out.close();
        
        return response;
    }

    /**
     * Sends no headers, unlike the overload that takes a header map.
     */
    public HttpResponse sendSyncDeleteResponse(String uri) throws ClientProtocolException, IOException
    {
        HttpDelete httpdelete = new HttpDelete(uri);
        
        return sendRequestResponse(httpdelete);
    }
    
    /**
     * Results go to an HttpCallbackDefaultHandler with no simple handler, so they reach no caller
     * code; failures are at most shown as a Toast in debug mode.
     */
    public HttpAsyncConnection sendAsyncGetRequest(String uri, Map<String, String> requestHeaderValues, Context context) 
    {
        HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
        connection.get(uri, requestHeaderValues);
        
        return connection;
    }



    public HttpAsyncConnection sendAsyncGetRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler) 
    {
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.get(uri, requestHeaderValues);
        
        return connection;
    }

    /**
     * Only the string body is supplied; the object argument passed on is null.
     */
    public HttpAsyncConnection sendAsyncPostRequest(String url, Map<String, String> requestHeaderValues, Context context, String postData) throws Exception 
    {
        Object postObject = null;
        HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
        connection.post(url, requestHeaderValues, postData, postObject);
        
        return connection;
    }
    
    /**
     * Only the object is supplied; the string body passed on is null.
     */
    public HttpAsyncConnection sendAsyncPostRequest(String url, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, Object postObject) throws Exception 
    {
        String postData = null;
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.post(url, requestHeaderValues, postData, postObject);
        
        return connection;
    }


    /**
     * As with POST, the string and object bodies are exclusive: each PUT overload passes one and
     * sets the other to null.
     */
    public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> requestHeaderValues, Context context, String putData) throws Exception 
    {
        Object putObject = null;

        HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
        connection.put(url, requestHeaderValues, putData, putObject);
        
        return connection;
    }
    
    public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, String putData) throws Exception 
    {
        Object putObject = null;
        
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.put(url, requestHeaderValues, putData, putObject);
        
        return connection;
    }
   
    public HttpAsyncConnection sendAsyncPutRequest(String url, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler, Object putObject) throws Exception
    {
        String putData = null;
        
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.put(url, requestHeaderValues, putData, putObject);
        
        return connection;
    }
    
    /**
     * Like the other Context overloads, results go to a default handler that has no simple
     * handler.
     */
    public HttpAsyncConnection sendAsyncDeleteRequest(String uri, Map<String, String> requestHeaderValues, Context context) 
    {
        HttpAsyncConnection connection = new HttpAsyncConnection(new HttpCallbackDefaultHandler(context));
        connection.delete(uri, requestHeaderValues);
        
        return connection;
    }
    
    public HttpAsyncConnection sendAsyncDeleteRequest(String uri, Map<String, String> requestHeaderValues, HttpCallbackHandler callbackHandler) 
    {
        HttpAsyncConnection connection = new HttpAsyncConnection(callbackHandler);
        connection.delete(uri, requestHeaderValues);
        
        return connection;
    }
}
