package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/**
 * Stand-in for the Quick SDK's LoginNotifier: how it answers the channel plug-in.
 */
public interface LoginNotifier {

	void onSuccess(UserInfo userInfo);

	void onFailed(String message, String trace);

	void onCancel();
}
