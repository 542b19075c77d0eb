package com.quicksdk.notifier;

/**
 * Stand-in for the Quick SDK's InitNotifier: how it answers the channel plug-in.
 */
public interface InitNotifier {

	void onSuccess();

	void onFailed(String message, String trace);
}
