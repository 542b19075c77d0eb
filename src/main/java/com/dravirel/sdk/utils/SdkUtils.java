/*
 * Shows short toasts and keeps string values in the private preferences file named by PREFS.
 * showToast posts to the main looper so any thread can call it, and it uses the SDK's stored
 * context, so SDK.init must run first.
 */
package com.dravirel.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dravirel.sdk.SDK;

public class SdkUtils {

	private static final String PREFS = "sysdk";

	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A value stored on the device; "" when there is none.
	 */
	public static String getCookieInfo(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void setCookieInfo(Context context, String key, String value) {
		// apply saves in the background, and getCookieInfo sees the new value at once.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}
}
