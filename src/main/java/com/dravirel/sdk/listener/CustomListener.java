package com.dravirel.sdk.listener;

import org.json.JSONObject;

/**
 * The backend's answer to a request: success when it says suc, fail otherwise.
 */
public interface CustomListener {

	void success(JSONObject result);

	void fail(JSONObject result);
}
