/*
 * Lazily created singleton: init asks the SDK for a "PayPlugin" instance, and pay forwards to it.
 * A pay call made before init, or made when no plugin was created, is dropped without a callback.
 */
package com.suyousdk;

import android.app.Activity;

import com.dravirel.sdk.IPay;
import com.dravirel.sdk.PayParams;
import com.dravirel.sdk.SDK;

/**
 * The game's payments, handed to the channel's pay plug-in.
 */
public class SyPay {

	private static SyPay instance;

	private IPay payPlugin;

	public static synchronized SyPay getInstance() {
		if (instance == null) {
			instance = new SyPay();
		}
		return instance;
	}

	void init(Activity activity) {
		payPlugin = (IPay) SDK.getInstance().newPlugin("PayPlugin", activity);
	}

	public void pay(Activity activity, PayParams params) {
		if (payPlugin != null) payPlugin.pay(activity, params);
	}
}
