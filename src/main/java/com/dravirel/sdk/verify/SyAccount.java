package com.dravirel.sdk.verify;

/**
 * A channel account, as the backend checks it.
 */
public class SyAccount {

	private String sdkUserID;
	private String token;

	public String getSdkUserID() {
		return sdkUserID;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
