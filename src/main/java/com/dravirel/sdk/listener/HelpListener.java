package com.dravirel.sdk.listener;

import com.dravirel.sdk.PayParams;
import com.dravirel.sdk.verify.SyAccount;

import org.json.JSONObject;

/**
 * Answers of the SDK's backend to a plug-in.
 */
public interface HelpListener {

	void account(SyAccount account);

	/** The backend's answer to an order: orderNum when it made one. */
	void order(PayParams params, JSONObject result);
}
