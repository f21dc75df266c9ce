/*
 * Holds a search service initiator that reports back to this object, plus a routine that builds a
 * Singapore interest channel and a context map holding its channel id and interest option. It does
 * this only for interest index 20, skipping nulls. Both callbacks print to stdout.
 */
package com.mibedor.feecha.android;

import com.mibedor.feecha.android.comms.HttpResponseState;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.comms.serviceinitiator.FeechaSearchServiceInitiator;
import com.mibedor.feecha.android.data.clientserver.Envelope;
import com.mibedor.feecha.android.data.clientserver.UserChannel;
import com.mibedor.feecha.android.onboarding.Interest;

import java.util.HashMap;
import java.util.Map;

public class TestChannel implements HttpSimpleCallbackHandler {
	
	private FeechaSearchServiceInitiator feechaService;
	
	public TestChannel() {
		feechaService = new FeechaSearchServiceInitiator(FeechaApp.getAppContext(), this);
	}
	
	public void testChannelIdsGenerated() {
		for (int i = 20; i <= 20; i++) {
			Interest interest = Interest.valueOf(i);
			if (interest != null) {
				UserChannel channel = UserChannel.createSingaporeInterestChannel(interest.getOption());
				if (channel != null) {
					Map<String, String> context = new HashMap<String, String>();
					context.put("channelid", channel.getChannelId());
					context.put("interest", interest.getOption());
				}
			}
		}
	}

	@Override
	public void onSuccess(String response,
			Map<String, String> handlerContext, Envelope responseData) {
		// The response is printed once per context entry, so an empty context prints nothing at
		// all.
		for (Map.Entry<String, String> e : handlerContext.entrySet()) {
			System.out.println("\n" + e.getKey() + ": " + e.getValue());
			System.out.println(response);
		}
		
	}

	@Override
	public void onFailure(String response,
			Map<String, String> handlerContext,
			HttpResponseState responseState) {
		// Works like onSuccess but prefixes each entry with a failure marker. It also prints
		// nothing for an empty context.
		for (Map.Entry<String, String> e : handlerContext.entrySet()) {
			System.out.println("HOHOHOHO failed");
			System.out.println("\n" + e.getKey() + ": " + e.getValue());
			System.out.println(response);
		}
	}
	
}
