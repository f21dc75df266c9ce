/*
 * Sends a ReportProblem as an asynchronous POST to the general report path, with replies going to
 * a default callback handler built without a handler context.
 */
package com.mibedor.feecha.android.comms.serviceinitiator;

import android.content.Context;

import com.mibedor.feecha.android.comms.FeechaHttpRequestor;
import com.mibedor.feecha.android.comms.HttpAsyncConnection;
import com.mibedor.feecha.android.comms.HttpCallbackDefaultHandler;
import com.mibedor.feecha.android.comms.HttpSimpleCallbackHandler;
import com.mibedor.feecha.android.data.ReportProblem;

import java.io.IOException;

public class GeneralInitiator extends BaseServiceInitiator{

	/**
	 * sendReportToServer sends through this instance's own requestor and returns null when that
	 * send throws IOException.
	 */
	private FeechaHttpRequestor requestor = new FeechaHttpRequestor();
	private static final String reportUrl = ServiceUrls.GENERAL + "/report";
	
	public GeneralInitiator(Context context, 
			HttpSimpleCallbackHandler handler) {
		super(context, handler);
	}
	
	public HttpAsyncConnection sendReportToServer(ReportProblem problem )
	{
		HttpAsyncConnection connection = null;
		try {
			connection = this.requestor.sendAsyncPostRequest(reportUrl, 
					null, 
					new HttpCallbackDefaultHandler(this.context, this.handler), 
					problem);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connection;
	}

}
