/*
 * Holds the settings of one linked external account: the share website, account id and username,
 * access token, an access flag, an auto-sync flag that starts as true, and a map of extra string
 * data. The extra data can be replaced as a whole or added one key at a time.
 */
package com.mibedor.feecha.android.data;

import com.mibedor.feecha.android.data.clientserver.ShareWebsites;

import java.util.HashMap;
import java.util.Map;

public class ExternalAccountInfoIndex {
	
	private ShareWebsites website;
	private String accountId;
	private boolean autoSync = true;
	private String accountUsername;
	private String accessToken;
	private boolean allowAccess;
	
	/**
	 * Starts as an empty map, so the getter returns a usable map before any data is set. The
	 * getter hands out this same map, so a caller's edits to it change this object.
	 */
	private Map<String, String> accountData = new HashMap<String, String>();

	public ShareWebsites getWebsite() {
		return website;
	}
	public void setWebsite(ShareWebsites website) {
		this.website = website;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public boolean isAutoSync() {
		return autoSync;
	}
	public void setAutoSync(boolean autoSync) {
		this.autoSync = autoSync;
	}
	public String getAccountUsername() {
		return accountUsername;
	}
	/**
	 * @param accountUsername the username of the account
	 */
	public void setAccountUsername(String accountUsername) {
		this.accountUsername = accountUsername;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public boolean isAllowAccess() {
		return allowAccess;
	}
	public void setAllowAccess(boolean allowAccess) {
		this.allowAccess = allowAccess;
	}
	public Map<String, String> getAccountData() {
		return accountData;
	}
	public void setAccountData(Map<String, String> accountData) {
		// Copies the given entries into the existing map instead of keeping the caller's map, so
		// later changes to the argument do not show here. A null argument makes putAll throw.
		this.accountData.clear();
		this.accountData.putAll(accountData);
	}
	
	public void addAccountData(String key, String data){
		if(this.accountData == null)
			this.accountData = new HashMap<String, String>();
		
		this.accountData.put(key, data);
	}
}
