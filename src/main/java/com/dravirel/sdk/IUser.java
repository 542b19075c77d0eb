package com.dravirel.sdk;

/**
 * The channel's user plug-in, named by UserPlugin in the SDK's settings.
 */
public interface IUser {

	boolean isSupportMethod(String method);

	void login();

	void switchLogin();

	void logout();

	void exit();

	void submitExtraData(UserExtraData extraData);

	void customExtraData(String jsonStr);
}
