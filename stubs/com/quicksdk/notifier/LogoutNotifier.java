package com.quicksdk.notifier;

/**
 * Stand-in for the Quick SDK's LogoutNotifier: how it answers the channel plug-in.
 */
public interface LogoutNotifier {

	void onSuccess();

	void onFailed(String message, String trace);
}
