package com.quicksdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Quick SDK's splash: a plain screen in the subclass's colour for a moment, then
 * onSplashStop.
 */
public abstract class QuickSdkSplashActivity extends Activity {

	public static final long SPLASH_MILLIS = 1000;

	public abstract int getBackgroundColor();

	public abstract void onSplashStop();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View screen = new View(this);
		screen.setBackgroundColor(getBackgroundColor());
		setContentView(screen);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				onSplashStop();
			}
		}, SPLASH_MILLIS);
	}
}
