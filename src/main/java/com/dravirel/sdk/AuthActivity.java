package com.dravirel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * The launcher: asks for the permissions the game needs as soon as it is created, then goes on
 * to the activity that SplashActivity names in the SDK's settings.
 */
public abstract class AuthActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermission();
	}

	public abstract void requestPermission();

	public void StartMainActivity() {
		String next = SDK.getInstance().getSDKParams().getString("SplashActivity");
		try {
			startActivity(new Intent(this, Class.forName(next)));
		} catch (ClassNotFoundException e) {
			Log.e("SDK", "no activity " + next);
		}
		finish();
	}
}
