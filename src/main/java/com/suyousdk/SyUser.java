package com.suyousdk;

import com.dravirel.sdk.IUser;
import com.dravirel.sdk.UserExtraData;
import com.dravirel.sdk.listener.CustomListener;
import com.dravirel.sdk.plugin.User;

import org.json.JSONObject;

/**
 * The game's account calls, handed to the channel's user plug-in.
 */
public class SyUser {

	private static SyUser instance;

	public static synchronized SyUser getInstance() {
		if (instance == null) {
			instance = new SyUser();
		}
		return instance;
	}

	private IUser user() {
		return User.getInstance().getIUser();
	}

	public boolean isSupport(String method) {
		return user() != null && user().isSupportMethod(method);
	}

	/**
	 * The activity's own handling runs unless the channel takes this button itself.
	 */
	public boolean isNeedCallSuper(String btnTag) {
		return !isSupport(btnTag);
	}

	public void login() {
		if (user() != null) user().login();
	}

	public void logout() {
		if (user() != null) user().logout();
	}

	public void exit() {
		if (user() != null) user().exit();
	}

	public void submitExtraData(UserExtraData extraData) {
		if (user() != null) user().submitExtraData(extraData);
	}

	/**
	 * Hands func and its data to the backend, such as "fcm" for anti-addiction.
	 */
	public void customExtraData(String func, JSONObject data, CustomListener listener) {
		SySdk.getInstance().customData(func, data, listener);
	}
}
