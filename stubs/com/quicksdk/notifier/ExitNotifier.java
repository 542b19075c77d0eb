package com.quicksdk.notifier;

/**
 * Stand-in for the Quick SDK's ExitNotifier: how it answers the channel plug-in.
 */
public interface ExitNotifier {

	void onSuccess();

	void onFailed(String message, String trace);
}
