/*
 * Gives every callback an empty body, so a subclass overrides only the ones it uses and the rest
 * do nothing; each takes the same parameters as the Activity method of the same name, except
 * onCreate, which takes none.
 */
package com.dravirel.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Receives the game activity's lifecycle from SySdk; channels override what they need.
 */
public abstract class ActivityCallbackAdapter {

	/**
	 * Takes no Bundle, so saved state can't reach a channel through this call.
	 */
	public void onCreate() {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}

	public void onConfigurationChanged(Configuration configuration) {
	}

	public void onSaveInstanceState(Bundle bundle) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void onDetachedFromWindow() {
	}
}
