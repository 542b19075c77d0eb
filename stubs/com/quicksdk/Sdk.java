package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the Quick SDK's entry point: init fails on an empty product code or key, exit
 * answers through the ExitNotifier, and lifecycle calls are logged. Init starts a new session:
 * nobody is logged in.
 */
public class Sdk {

	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, final String productCode, final String productKey) {
		Log.i(QuickSDK.TAG, "init productCode=" + productCode);
		User.getInstance().current = null;
		QuickSDK.post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
					QuickSDK.getInstance().initNotifier.onFailed("productCode or productKey is empty", "");
				} else {
					QuickSDK.getInstance().initNotifier.onSuccess();
				}
			}
		});
	}

	public void exit(Activity activity) {
		Log.i(QuickSDK.TAG, "exit");
		QuickSDK.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().exitNotifier.onSuccess();
			}
		});
	}

	private void log(String event, Object what) {
		Log.i(QuickSDK.TAG, event + " " + what);
	}

	/**
	 * Like the other lifecycle calls below, this one only logs, whereas the Quick SDK passes these
	 * calls on to the channel's own SDK.
	 */
	public void onCreate(Activity activity) {
		log("onCreate", activity);
	}

	public void onStart(Activity activity) {
		log("onStart", activity);
	}

	public void onRestart(Activity activity) {
		log("onRestart", activity);
	}

	public void onResume(Activity activity) {
		log("onResume", activity);
	}

	public void onPause(Activity activity) {
		log("onPause", activity);
	}

	public void onStop(Activity activity) {
		log("onStop", activity);
	}

	public void onDestroy(Activity activity) {
		log("onDestroy", activity);
	}

	public void onNewIntent(Intent intent) {
		log("onNewIntent", intent);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		log("onActivityResult", requestCode + " " + resultCode);
	}
}
