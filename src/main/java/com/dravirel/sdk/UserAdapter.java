package com.dravirel.sdk;

/**
 * A user plug-in that supports nothing; channels override what they offer.
 */
public abstract class UserAdapter implements IUser {

	@Override
	public boolean isSupportMethod(String method) {
		return false;
	}

	@Override
	public void login() {
	}

	@Override
	public void switchLogin() {
	}

	@Override
	public void logout() {
	}

	@Override
	public void exit() {
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
	}

	@Override
	public void customExtraData(String jsonStr) {
	}
}
