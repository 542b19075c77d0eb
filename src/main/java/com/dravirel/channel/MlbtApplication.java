/*
 * Application class that runs QuickSDK's application setup through each superclass call first,
 * then forwards create, base-context attachment and configuration changes to the SySdk singleton.
 */
package com.dravirel.channel;

import android.content.Context;
import android.content.res.Configuration;

import com.quicksdk.QuickSdkApplication;
import com.suyousdk.SySdk;

public class MlbtApplication extends QuickSdkApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		SySdk.getInstance().AppOnCreate(this);
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		SySdk.getInstance().AppOnAttachBaseContext(this, base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SySdk.getInstance().AppOnConfigurationChanged(this, newConfig);
	}
	
}
