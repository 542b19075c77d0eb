package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/**
 * Stand-in for the Quick SDK's payment: it logs the order and always answers unpaid.
 */
public class Payment {

	private static final Payment instance = new Payment();

	public static Payment getInstance() {
		return instance;
	}

	public void pay(Activity activity, final OrderInfo order, GameRoleInfo role) {
		Log.i(QuickSDK.TAG, "pay " + order + " role " + role);
		QuickSDK.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().payNotifier.onFailed((String) order.get("cpOrderID"), "unpaid", "");
			}
		});
	}
}
