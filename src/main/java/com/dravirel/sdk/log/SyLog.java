/*
 * Writes an info-level line to the Android log under the given tag.
 */
package com.dravirel.sdk.log;

import android.util.Log;

public class SyLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
