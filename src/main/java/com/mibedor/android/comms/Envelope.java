/*
 * Jackson fills this wrapper from a response body; ResponseJsonParser picks the type of data at
 * parse time.
 */
package com.mibedor.android.comms;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A parsed response: the data the server sent under "data". Other keys of the response are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Envelope<T> {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
