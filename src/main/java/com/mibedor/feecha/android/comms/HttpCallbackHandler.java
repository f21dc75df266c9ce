/*
 * Receives request outcomes as Android Messages and turns each one into a typed callback on the
 * thread whose Looper this Handler is bound to. The sender must set msg.what to one of the integer
 * codes and msg.obj to a Response for SUCCESS, or to a String for the failure codes. handleMessage
 * casts msg.obj to match and calls a private adapter, which adds the handlerContext map before
 * calling the abstract method a subclass implements. The map given at construction is kept for the
 * handler's whole life and handed to every callback.
 */
package com.mibedor.feecha.android.comms;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * A superclass for implementing a callback handler to handle service responses into the UI thread.
 *
 */
public abstract class HttpCallbackHandler extends Handler
{
    /**
     * Stores the Android context that Toast may be required to be run in.
     * Not guaranteed to be used/defined.
     */
    protected Context context;
    
    /**
     * Values for Message.what; a code reaches a callback only if handleMessage has a case for it.
     */
    public final static int SUCCESS = 1;
    public final static int AUTHENTICATION_FAILED = 2;
    public final static int AUTHORISATION_FAILED = 3;
    public static final int SERVER_ERROR = 4;
    public static final int CLIENT_ERROR = 5;
    public final static int STARTED = 6;
    public static final int NO_CONNECTION = 7;
    
    /**
     * Never null, because both constructors substitute an empty HashMap when none is given.
     */
    private Map<String, String> handlerContext;
    
    /**
     * The implicit super() binds this Handler to the constructing thread's Looper. It must
     * therefore be built on a thread that has one, such as the UI thread, and its callbacks then
     * run on that thread.
     */
    public HttpCallbackHandler(Map<String, String> handlerContext, Context context)
    {
    	if (handlerContext == null) {
    		// Initialise to empty map so that if the map is null we can still call methods on it
    		this.handlerContext = new HashMap<String, String>();
    	}
    	else {
    		this.handlerContext = handlerContext;
    	}
    	
        this.context = context;
    }
    
    public HttpCallbackHandler(Context context) {
    	// Initialise to empty map so that if the map is null we can still call methods on it
    	this.handlerContext = new HashMap<String, String>();
        this.context = context;
	}
    
    public abstract void onSuccess(String result, Map<String, String> handlerContext, Envelope returnObject);
    public abstract void onStarted();
    public abstract void onAuthenticationFailed(String result, Map<String, String> handlerContext);
    public abstract void onAuthorisationFailed(String result, Map<String, String> handlerContext);
    public abstract void onServerError(String result, Map<String, String> handlerContext);
    public abstract void onClientError(String result, Map<String, String> handlerContext);
    public abstract void onNoConnection(String result, Map<String, String> handlerContext);
    
    @Override
    public void handleMessage(Message msg)
    {
        Response responseObj;
        // A msg.obj of the wrong type for its code throws ClassCastException. Codes without a
        // case, STARTED included, are silently dropped.
        switch (msg.what)
        {
            case SUCCESS:
                responseObj = (Response) msg.obj;
                onSuccess(responseObj);
                break;
                
            case AUTHENTICATION_FAILED:
                String result = (String) msg.obj;
                onAuthenticationFailed(result);
                break;
                
            case AUTHORISATION_FAILED:
                result = (String) msg.obj;
                onAuthorisationFailed(result);
                break;
                
            case SERVER_ERROR:
                result = (String) msg.obj;
                onServerError(result);
                break;
                
            case CLIENT_ERROR:
                result = (String) msg.obj;
                onClientError(result);
                break;

            case NO_CONNECTION:
                result = (String) msg.obj;
                onNoConnection(result);
                break;
        }
    }
    
    /**
     * A null Response still reports success, with null text and a null envelope, so subclasses
     * must accept both nulls.
     */
    private void onSuccess(Response msgObj)
    {
        if(msgObj != null)
        {
            this.onSuccess(msgObj.getResponse(), handlerContext, msgObj.getData());
        }
        else
        {
            this.onSuccess(null, handlerContext, null);
        }
    }
    
    private void onAuthenticationFailed(String str)
    {
        this.onAuthenticationFailed(str, handlerContext);
    }
    
    private void onAuthorisationFailed(String str)
    {
        this.onAuthorisationFailed(str, handlerContext);
    }
    
    private void onClientError(String str)
    {
        this.onClientError(str, handlerContext);
    }
    
    private void onServerError(String str)
    {
        this.onServerError(str, handlerContext);
    }
    
    private void onNoConnection(String str)
    {
        this.onNoConnection(str, handlerContext);
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the stored map itself, so changes made through it are seen by later callbacks.
	 */
	public Map<String, String> getHandlerContext() {
		return handlerContext;
	}
    
    
}
