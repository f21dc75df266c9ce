/*
 * Lazily creates one shared instance that owns a CommentServiceInitiator bound to the application
 * context. Its callback handler has empty success and failure methods, so the results of comment
 * requests sent through this instance are dropped.
 */
package com.mibedor.feecha.android.comms.instant;

import com.mibedor.feecha.android.FeechaApp;
import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.CommentServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;

import java.util.List;
import java.util.Map;

public class InstantActionManager {
	/**
	 * Singleton that holds a list of InstantAction objects and a single comment
	 * service initiator.
	 */
	
	private static InstantActionManager instantActionManager;
	private List<InstantAction> instantActionList;
	private CommentServiceInitiator commentService;
	// Handler that does nothing.
	private HttpSimpleCallbackHandler serviceHandler = new HttpSimpleCallbackHandler() {
		@Override
		public void onSuccess(String serviceId,
				Map<String, String> context, Envelope responseData) {
		}
		@Override
		public void onFailure(String serviceId,
				Map<String, String> context, HttpResponseState responseState) {
		}
	};
	
	/**
	 * Instantiation of this object is private.
	 */
	private InstantActionManager() {
		// FeechaApp.getAppContext must return a context before the first getInstance call, because
		// the base initiator calls getApplicationContext on it.
		commentService = new CommentServiceInitiator(FeechaApp.getAppContext(), serviceHandler);
	}
	
	/**
	 * The instance is built on the first call and the same one is returned on every later call.
	 */
	public static InstantActionManager getInstance() {
		if (instantActionManager == null) {
			instantActionManager = new InstantActionManager();
		}
		return instantActionManager;
	}
}
