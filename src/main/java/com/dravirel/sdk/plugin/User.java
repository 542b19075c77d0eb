/*
 * Keeps one shared holder for the channel's user plug-in: init builds it from the UserPlugin
 * setting, and getIUser returns null before init or when creation failed.
 */
package com.dravirel.sdk.plugin;

import android.app.Activity;

import com.dravirel.sdk.IUser;
import com.dravirel.sdk.SDK;

/**
 * Holds the channel's user plug-in.
 */
public class User {

	private static User instance;

	private IUser userPlugin;

	public static synchronized User getInstance() {
		if (instance == null) {
			instance = new User();
		}
		return instance;
	}

	public void init(Activity activity) {
		userPlugin = (IUser) SDK.getInstance().newPlugin("UserPlugin", activity);
	}

	public IUser getIUser() {
		return userPlugin;
	}
}
