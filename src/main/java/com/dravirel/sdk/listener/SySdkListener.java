package com.dravirel.sdk.listener;

import com.dravirel.sdk.InitResult;
import com.dravirel.sdk.PayResult;
import com.dravirel.sdk.verify.SyAccount;
import com.dravirel.sdk.verify.SyToken;

/**
 * What the SDK reports to the game.
 */
public interface SySdkListener {

	/** Any event by code; 1001: the privacy agreement is accepted. */
	void onResult(int code, String message);

	void onInitResult(InitResult result);

	void onLoginResult(String jsonStr);

	/** The backend's answer to an account check. */
	void onAuthResult(SyToken result);

	void onSwitchAccount();

	/** The channel switched to this account; its check follows as onAuthResult. */
	void onSwitchAccount(SyAccount syAccount);

	void onLogout();

	void onPayResult(PayResult result);

	void onCustomData(String notifyFunc, String value);
}
