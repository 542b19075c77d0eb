package com.dravirel.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * Holds the SDK's settings, read once from the settings file in assets, and the application
 * context that the SDK's helpers use.
 */
public class SDK {

	public static final String CONFIG_FILE = "sysdk_config.properties";

	private static SDK instance;

	private Context context;
	private SDKParams params = new SDKParams(new Properties());

	public static synchronized SDK getInstance() {
		if (instance == null) {
			instance = new SDK();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			properties.load(in);
			in.close();
		} catch (Exception e) {
			Log.e("SDK", "cannot read " + CONFIG_FILE + ": " + e);
		}
		params = new SDKParams(properties);
	}

	public Context getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return params;
	}

	public String getChannelKeyword() {
		return params.getString("ChannelKeyword");
	}

	/**
	 * Creates the channel plug-in whose class the settings name under key; null when it can't.
	 */
	public Object newPlugin(String key, Activity activity) {
		String className = params.getString(key);
		try {
			return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
		} catch (Exception e) {
			Log.e("SDK", "cannot create " + key + " " + className + ": " + e);
			return null;
		}
	}
}
