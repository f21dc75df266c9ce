/*
 * Jackson target for a Facebook user lookup; the response may carry any other fields without
 * failing the parse.
 */
package com.mibedor.feecha.android.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The Facebook user details the app keeps: id and email. Other fields are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FbLoginResponse {

	private String id;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
