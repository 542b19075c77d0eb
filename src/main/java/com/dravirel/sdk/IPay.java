package com.dravirel.sdk;

import android.app.Activity;

/**
 * The channel's pay plug-in, named by PayPlugin in the SDK's settings.
 */
public interface IPay {

	boolean isSupportMethod(String methodName);

	void pay(Activity activity, PayParams params);
}
