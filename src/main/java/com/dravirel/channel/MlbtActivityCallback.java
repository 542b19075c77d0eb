/*
 * Relays the host activity's lifecycle events to the QuickSDK Sdk singleton, passing the stored
 * activity with each call. Activity result, create, start, pause, resume, new intent, stop,
 * destroy and restart are forwarded. Back press, configuration change, saved or restored state and
 * permission results have empty bodies.
 */
package com.dravirel.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quicksdk.Sdk;
import com.dravirel.sdk.ActivityCallbackAdapter;

public class MlbtActivityCallback extends ActivityCallbackAdapter {

	Activity activity;
	MlbtUser shenqiUser;
	
	/**
	 * MlbtUser's constructor builds this object and registers it through
	 * SySdk.getInstance().setActivityCallback.
	 */
	public MlbtActivityCallback(Activity activity, MlbtUser shenqiUser){
		this.activity = activity;
		this.shenqiUser = shenqiUser;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
	}
	
	
	
	@Override
	public void onCreate() {
		//quick初始化
		Sdk.getInstance().onCreate(activity);
	}

	@Override
	public void onStart() {
		Sdk.getInstance().onStart(activity);
	}

	@Override
	public void onPause() {
		Sdk.getInstance().onPause(activity);
	}

	@Override
	public void onResume() {
		Sdk.getInstance().onResume(activity);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// onNewIntent is the one forwarded event that passes only the intent and not the stored
		// activity.
		Sdk.getInstance().onNewIntent(intent);
	}

	@Override
	public void onStop() {
		Sdk.getInstance().onStop(activity);
	}

	@Override
	public void onDestroy() {
		Sdk.getInstance().onDestroy(activity);
	}

	@Override
	public void onRestart() {
		Sdk.getInstance().onRestart(activity);
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
