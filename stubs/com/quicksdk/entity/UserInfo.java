package com.quicksdk.entity;

/**
 * Stand-in for the Quick SDK's logged-in account: its uid and login token.
 */
public class UserInfo {

	private final String uid;
	private final String token;

	public UserInfo(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	public String getUID() {
		return uid;
	}

	public String getToken() {
		return token;
	}
}
