/*
 * Adapts the per-outcome callbacks of HttpCallbackHandler to the two-method
 * HttpSimpleCallbackHandler. Success is passed through with its envelope, and each failure kind
 * goes to onFailure tagged with the matching HttpResponseState. The simple handler is optional:
 * without one, success is dropped and failures are at most shown as a short Toast. The Toast
 * appears only while the static isDebugMode flag is true, and it uses the Context kept by the
 * superclass.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;
import android.widget.Toast;

import com.mibedor.feecha.android.data.clientserver.Envelope;

import java.util.Map;

public class HttpCallbackDefaultHandler extends HttpCallbackHandler
{
    /**
     * May be null; every forwarding call checks it first.
     */
    private HttpSimpleCallbackHandler handler;
    /**
     * Static, so it switches the Toast on or off for all instances at once.
     */
    private static boolean isDebugMode = false;
    
    public HttpCallbackDefaultHandler(Context context)
    {
        this(context, null, null);
        
    }
    
    public HttpCallbackDefaultHandler(Context context, HttpSimpleCallbackHandler handler)
    {
        this(context, handler, null);
    }
    
    /**
     * The superclass stores handlerContext, replacing null with an empty map, and passes it back
     * on each callback.
     */
    public HttpCallbackDefaultHandler(Context context, HttpSimpleCallbackHandler handler, Map<String, String> handlerContext)
    {
    	super(handlerContext, context);
        this.handler = handler;
    }
    
    @Override
    public void onSuccess(String result, Map<String, String> handlerContext, Envelope returnObject)
    {
        if(handler != null)
        {
            handler.onSuccess(result, handlerContext, returnObject);
        }
    }

    /**
     * handleMessage in the superclass has no case for STARTED, and this override does nothing
     * either.
     */
    @Override
    public void onStarted() {
    }

    @Override
    public void onAuthenticationFailed(String result, Map<String, String> handlerContext)
    {
        showMessage(result);
        if(handler != null)
        {
            handler.onFailure(result, handlerContext, HttpResponseState.AUTHENTICATION_ERROR);
        }
    }

    @Override
    public void onAuthorisationFailed(String result, Map<String, String> handlerContext)
    {
        showMessage(result);
        if(handler != null)
        {
            handler.onFailure(result,handlerContext, HttpResponseState.AUTHORISATION_ERROR);
        }
    }

    @Override
    public void onClientError(String result, Map<String, String> handlerContext)
    {
        showMessage(result);
        if(handler != null)
        {
            handler.onFailure(result, handlerContext, HttpResponseState.CLIENT_ERROR);
        }
    }
    
    @Override
    public void onServerError(String result, Map<String, String> handlerContext)
    {
        showMessage(result);
        if(handler != null)
        {
            handler.onFailure(result, handlerContext, HttpResponseState.SERVER_ERROR);
        }
    }

    @Override
    public void onNoConnection(String result, Map<String, String> handlerContext)
    {
        showMessage(result);
        if(handler != null)
        {
            handler.onFailure(result, handlerContext, HttpResponseState.NO_CONNECTION);
        }
    }

    private void showMessage (String message)
    {
        if(isDebugMode)
        {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
