/*
 * Runs an OrderedQueueRequest as one queued task, executing its requests one at a time and
 * removing each only after a 2xx answer. The response bodies are gathered into the queue's request
 * data. Once the queue is empty, that data goes to the handler as JSON in one SUCCESS message. A
 * pass that gives up sends NO_CONNECTION, and the next pass resumes from the request that failed.
 */
package com.mibedor.feecha.android.comms;

import android.os.Message;

import com.mibedor.feecha.android.data.clientserver.Response;
import com.mibedor.feecha.android.util.JSON;

public class HttpAsyncOrderedQueueConnection extends HttpAsyncBaseConnection {

	private OrderedQueueRequest queue;

	public HttpAsyncOrderedQueueConnection(OrderedQueueRequest queue, HttpCallbackHandler handler) {
		this(queue, handler, DEFAULT_NUM_RETRIES);
	}

	public HttpAsyncOrderedQueueConnection(OrderedQueueRequest queue, HttpCallbackHandler handler, int numRetries) {
		super(handler, numRetries);

		this.queue = queue;
	}

	public void start() {
		// add this task to the queue
		HttpConnectionManager.getInstance().pushQueue(this);
	}

	@Override
	public void cancelConnection() {
		HttpConnectionManager.getInstance().cancel(this);

		// run checks handler before each message, so callbacks stop once it is null.
		this.handler = null;

	}

	@Override
	public void run() {
		if (this.handler != null) {
			this.handler.onStarted();
		}

		Response responseObject;

		boolean didFailAfterAllRetries = false;

		// With the default of 1 this makes one pass, and a single failed attempt ends it:
		// numFailed becomes 1, and 1 < 1 is false. With 0, neither loop runs and only didComplete
		// is called.
		for (int i = 0; i < this.numRetries; i++) {
			int numFailed = 0;
			didFailAfterAllRetries = false;

			while (this.queue.size() > 0) {
				if (numFailed < this.numRetries) {
					this.queue.getNextQueueRequest();

					FeechaHttpResponse response = this.queue.executeNextRequest();

					// add this to the object data
					if (response.getResponse() != null && !response.getResponse().equals("")) {
						// The body is recorded before the status check, so failed attempts' bodies
						// are stored too.
						this.queue.addRequestData(this.queue.getNextQueueRequest().getId(), response.getResponse());
					}

					// 2xx: remove the head from the queue
					if (HttpRequestor.isSuccessful(response.getStatusCode())) {
						this.queue.removeHead();

						numFailed = 0;
					}

					// failed request, increment the number of failures and retry it
					else {
						numFailed++;
					}

				}
				else {
					didFailAfterAllRetries = true;
					break;
				}

			}// while queue has something in it

			if (this.handler != null && !didFailAfterAllRetries) {
				try {
					responseObject = new Response();

					responseObject.setResponse(JSON.SerializeAsString(this.queue.getRequestData()));

					this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.SUCCESS, responseObject));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// break out of the loop
				break;
			}
			else if (this.handler != null) {
				// couldn't connect
				this.handler.sendMessage(Message.obtain(this.handler, HttpCallbackHandler.NO_CONNECTION, "No network connection"));
			}
		}// retries for loop

		HttpConnectionManager.getInstance().didComplete(this);
	}
}
