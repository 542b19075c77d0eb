package com.dravirel.sdk.verify;

import org.json.JSONObject;

/**
 * The backend's answer to an account check: the game's user id and session token when suc.
 */
public class SyToken {

	private final boolean suc;
	private final int userID;
	private final String token;

	public SyToken(JSONObject result) {
		suc = result.optBoolean("suc");
		userID = result.optInt("userID");
		token = result.optString("token");
	}

	public boolean isSuc() {
		return suc;
	}

	public int getUserID() {
		return userID;
	}

	public String getToken() {
		return token;
	}
}
