/*
 * Splash screen on a white background that asks SySdk to start the main activity once QuickSDK
 * reports that the splash has stopped.
 */
package com.dravirel.channel;

import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;
import com.suyousdk.SySdk;

public class MlbtSplashActivity extends QuickSdkSplashActivity {

	@Override
	public int getBackgroundColor() {
		//返回背景颜色
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() {

		//开始进入游戏主界面
		SySdk.getInstance().StartMainActivity(this);
	}

}
