/*
 * Holds the reply to a sign-up request: the new user id and whether hearts and an animal were
 * claimed. Unknown JSON properties are skipped when it is read.
 */
package com.mibedor.feecha.android.data;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserSignUpResponse {

	private long userId;

	/**
	 * Both flags stay false when the JSON omits them.
	 */
	private boolean didClaimHearts;
	private boolean didClaimAnimal;
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public boolean isDidClaimAnimal() {
		return didClaimAnimal;
	}
	public void setDidClaimAnimal(boolean didClaimAnimal) {
		this.didClaimAnimal = didClaimAnimal;
	}
	public boolean isDidClaimHearts() {
		return didClaimHearts;
	}
	public void setDidClaimHearts(boolean didClaimHearts) {
		this.didClaimHearts = didClaimHearts;
	}
	
	
	
	
}
