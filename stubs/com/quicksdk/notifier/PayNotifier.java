package com.quicksdk.notifier;

/**
 * Stand-in for the Quick SDK's PayNotifier: how it answers the channel plug-in.
 */
public interface PayNotifier {

	void onSuccess(String sdkOrderId, String cpOrderId, String extrasParams);

	void onCancel(String cpOrderId);

	void onFailed(String cpOrderId, String message, String trace);
}
