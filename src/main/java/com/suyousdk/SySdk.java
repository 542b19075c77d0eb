/*
 * Singleton that the game drives. The Application hooks start the SDK core; init creates the user
 * and pay plug-ins, reports to the SySdkListener and asks for privacy consent; the activity's
 * lifecycle calls are passed on to whichever ActivityCallbackAdapter is registered. Account
 * checks, orders and custom calls each build a JSON body and go through request, which posts it on
 * a new thread and hands the parsed reply back on the main thread to a success or fail callback.
 * userID is shared between them: a successful account check sets it, logout clears it, and orders
 * and custom calls send it. The listener is used without null checks, so setSDKListener must come
 * first.
 */
package com.suyousdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravirel.sdk.ActivityCallbackAdapter;
import com.dravirel.sdk.InitResult;
import com.dravirel.sdk.PayParams;
import com.dravirel.sdk.SDK;
import com.dravirel.sdk.SDKParams;
import com.dravirel.sdk.listener.CustomListener;
import com.dravirel.sdk.listener.HelpListener;
import com.dravirel.sdk.listener.SySdkListener;
import com.dravirel.sdk.plugin.User;
import com.dravirel.sdk.utils.SdkUtils;
import com.dravirel.sdk.verify.SyAccount;
import com.dravirel.sdk.verify.SyToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's entry point for the game: settings, init, the game activity's lifecycle, and the
 * backend that checks accounts, makes orders and answers custom data.
 */
public class SySdk {

	private static final String TAG = "SySdk";
	/**
	 * Code sent to listener.onResult both when a saved flag shows earlier consent and right after
	 * the user taps agree.
	 */
	public static final int CODE_PRIVACY_ACCEPTED = 1001;
	/**
	 * Preferences key; a stored "1" means the agreement was accepted.
	 */
	private static final String PRIVACY_KEY = "privacy_accepted";

	private static SySdk instance;

	/**
	 * Bound to the main looper, so runnables posted from request's worker thread reach the
	 * listener on the UI thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private SySdkListener listener;
	private ActivityCallbackAdapter activityCallback;
	private Activity activity;
	/**
	 * setInitFinish reports the init result only while this is true.
	 */
	private boolean needInitFinish;
	/**
	 * Keeps the adapter's onCreate to once per init, even when both onCreate overloads are called.
	 */
	private boolean created;
	/**
	 * Backend user id from the last successful account check; it is 0 before any check and after
	 * logout.
	 */
	private int userID;

	public static synchronized SySdk getInstance() {
		if (instance == null) {
			instance = new SySdk();
		}
		return instance;
	}

	public void AppOnAttachBaseContext(Application application, Context base) {
		// getSDKParams, getChannelKeyword and the plug-in factory all go through
		// SDK.getInstance(), which gets the application here.
		SDK.getInstance().init(application);
	}

	public void AppOnCreate(Application application) {
		Log.i(TAG, "application created, channel " + getChannel());
	}

	public void AppOnConfigurationChanged(Application application, Configuration newConfig) {
		Log.i(TAG, "application configuration changed");
	}

	public SDKParams getSDKParams() {
		return SDK.getInstance().getSDKParams();
	}

	public String getChannel() {
		// The "Channel" entry is also sent with every account check.
		return getSDKParams().getString("Channel");
	}

	public String getChannelKeyword() {
		return SDK.getInstance().getChannelKeyword();
	}

	public boolean isLandscape() {
		// Only the exact value "landscape" counts; a missing or differently cased value gives
		// false.
		return "landscape".equals(getSDKParams().getString("Orientation"));
	}

	public void setSDKListener(SySdkListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		activityCallback = callback;
	}

	/**
	 * Creates the channel's plug-ins, then asks the privacy agreement. The init result is reported
	 * here, or by setInitFinish when the channel asked for it with setNeedInitFinish.
	 */
	public void init(Activity activity) {
		// The activity is kept for the privacy dialog and its saved flag in askPrivacy.
		this.activity = activity;
		needInitFinish = false;
		created = false;
		// With the adapter cleared, lifecycle calls are dropped until setActivityCallback runs
		// again after this init.
		activityCallback = null;
		// The user plug-in is created first, then the pay plug-in; both get this activity.
		User.getInstance().init(activity);
		SyPay.getInstance().init(activity);
		if (!needInitFinish) {
			listener.onInitResult(new InitResult());
		}
		// The dialog comes back on every init until it is accepted; accepting saves the flag, so
		// later inits skip it.
		askPrivacy();
	}

	public void setNeedInitFinish() {
		// Makes the next setInitFinish report the init result.
		needInitFinish = true;
	}

	public void setInitFinish() {
		if (needInitFinish) {
			// The flag is cleared before reporting, so repeated setInitFinish calls give a single
			// onInitResult.
			needInitFinish = false;
			listener.onInitResult(new InitResult());
		}
	}

	private void askPrivacy() {
		// A stored "1" from an earlier acceptance skips the dialog; any other stored value, or
		// none, shows it.
		if ("1".equals(SdkUtils.getCookieInfo(activity, PRIVACY_KEY))) {
			listener.onResult(CODE_PRIVACY_ACCEPTED, "privacy accepted");
			return;
		}
		// The dialog has only an agree button and cannot be cancelled, so the game cannot go on
		// until the user agrees.
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle("用户协议与隐私政策")
				.setMessage("请阅读并同意用户协议与隐私政策后开始游戏。")
				.setPositiveButton("同意", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The flag is written before the listener runs, so the next init skips the
						// dialog.
						SdkUtils.setCookieInfo(activity, PRIVACY_KEY, "1");
						listener.onResult(CODE_PRIVACY_ACCEPTED, "privacy accepted");
					}
				}).show();
	}

	public void runOnMainThread(Runnable runnable) {
		// Handler.post queues the runnable even when called on the main thread, so it always runs
		// later and never inline.
		mainHandler.post(runnable);
	}

	public void StartMainActivity(Activity from) {
		// The class name comes from the "MainActivity" parameter and is resolved by reflection.
		String main = getSDKParams().getString("MainActivity");
		try {
			from.startActivity(new Intent(from, Class.forName(main)));
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "no activity " + main);
		}
		// finish runs whether or not the class was found.
		from.finish();
	}

	/**
	 * The backend checks the account; its answer reaches onAuthResult.
	 */
	public void account(SyAccount account) {
		JSONObject body = new JSONObject();
		try {
			// A failed put is only logged, and the request still goes out with whatever fields
			// were added.
			body.put("sdkUserID", account.getSdkUserID());
			body.put("token", account.getToken());
			body.put("channel", getChannel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request("/user/verify", body, new CustomListener() {
			@Override
			public void success(JSONObject result) {
				// SyToken is built from the backend reply; its user id becomes the userID sent
				// with later orders and custom calls.
				SyToken token = new SyToken(result);
				userID = token.getUserID();
				listener.onAuthResult(token);
			}

			@Override
			public void fail(JSONObject result) {
				// On failure the listener still gets a token built from the error reply, so
				// onAuthResult fires in both cases while userID keeps its old value.
				listener.onAuthResult(new SyToken(result));
			}
		});
	}

	public void onSwitchAccount(SyAccount account) {
		// The listener hears of the switch before the new account is checked, and userID stays
		// with the old account until that check succeeds.
		listener.onSwitchAccount(account);
		account(account);
	}

	public void onLogout() {
		// Later orders and custom calls send 0 until another account check succeeds.
		userID = 0;
		listener.onLogout();
	}

	/**
	 * The backend makes the order; its answer, with orderNum when it made one, reaches
	 * helpListener.order.
	 */
	public void order(final PayParams params, final HelpListener helpListener) {
		JSONObject body = new JSONObject();
		try {
			// The id from the last successful account check, or 0 if there was none.
			body.put("userID", userID);
			body.put("productID", params.getProductId());
			body.put("productName", params.getProductName());
			body.put("price", params.getPrice());
			body.put("ratio", params.getRatio());
			body.put("buyNum", params.getBuyCount());
			body.put("roleID", params.getRoleId());
			body.put("serverID", params.getServerId());
			body.put("gameOrderID", params.getOrderID());
			body.put("extension", params.getExtension());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request("/pay/order", body, new CustomListener() {
			@Override
			public void success(JSONObject result) {
				// Both outcomes reach the same callback, so helpListener.order has to read the
				// reply's "suc" flag to know whether an order exists.
				helpListener.order(params, result);
			}

			@Override
			public void fail(JSONObject result) {
				helpListener.order(params, result);
			}
		});
	}

	/**
	 * Package-private; the game reaches it through SyUser.customExtraData.
	 */
	void customData(String func, JSONObject data, CustomListener customListener) {
		JSONObject body = new JSONObject();
		try {
			body.put("func", func);
			body.put("userID", userID);
			// The caller's object is nested whole under "data", next to the function name and the
			// current userID.
			body.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request("/custom", body, customListener);
	}

	/**
	 * Posts body to the backend off the main thread; the answer comes back on the main thread.
	 */
	private void request(final String path, final JSONObject body, final CustomListener customListener) {
		// Each call starts its own thread, so several requests can be in flight at once and their
		// answers can arrive in any order.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					// path is appended to the "ServerUrl" parameter as is, so "/pay/order" is
					// joined with no slash added or removed.
					HttpURLConnection conn = (HttpURLConnection) new URL(getSDKParams().getString("ServerUrl") + path).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// 5 s to connect and 10 s to read; a timeout throws and is handled below as a
					// failed reply.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					// The body is sent as UTF-8 bytes to match the charset in the header.
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					// A status of 400 or above reads the error stream, so a backend error body is
					// still parsed and can carry its own suc and msg.
					InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					// Reads in 1 KB chunks until end of stream and decodes only once at the end,
					// so a multi-byte character split across chunks stays whole.
					for (int n; (n = in.read(buffer)) != -1; ) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					// A reply that is not a JSON object throws here and becomes a failure.
					result = new JSONObject(bytes.toString("UTF-8"));
				} catch (Exception e) {
					Log.e(TAG, "backend " + path + " failed: " + e);
					// Network, timeout and parse errors all become {"suc": false, "msg": ...}, so
					// callers see one failure shape.
					result = new JSONObject();
					try {
						result.put("suc", false);
						result.put("msg", e.toString());
					} catch (JSONException ignored) {
					}
				}
				final JSONObject answer = result;
				// The worker thread ends after this post; the callbacks run on the main thread and
				// may touch the UI.
				runOnMainThread(new Runnable() {
					@Override
					public void run() {
						// optBoolean gives false when "suc" is missing or not true, so such a
						// reply goes to fail.
						if (answer.optBoolean("suc")) {
							customListener.success(answer);
						} else {
							customListener.fail(answer);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Ends the game: the game activity finishes.
	 */
	public void exit(Context context) {
		// Any other context, such as the application, is ignored and nothing ends.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	public void onCreate() {
		// The adapter's onCreate runs only when an adapter is registered, and at most once until
		// init resets created.
		if (!created && activityCallback != null) {
			created = true;
			activityCallback.onCreate();
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// The bundle is ignored; both overloads share the same once-only guard.
		onCreate();
	}

	public void onStart() {
		// This hook and the ones below pass the call on unchanged when an adapter is registered
		// and drop it otherwise.
		if (activityCallback != null) activityCallback.onStart();
	}

	public void onRestart() {
		if (activityCallback != null) activityCallback.onRestart();
	}

	public void onResume() {
		if (activityCallback != null) activityCallback.onResume();
	}

	public void onPause() {
		if (activityCallback != null) activityCallback.onPause();
	}

	public void onStop() {
		if (activityCallback != null) activityCallback.onStop();
	}

	public void onDestroy() {
		if (activityCallback != null) activityCallback.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null) activityCallback.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public void onBackPressed() {
		if (activityCallback != null) activityCallback.onBackPressed();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
	}

	public void onSaveInstanceState(Bundle outState) {
		if (activityCallback != null) activityCallback.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (activityCallback != null) activityCallback.onRestoreInstanceState(savedInstanceState);
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallback != null) activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (activityCallback != null) activityCallback.onWindowFocusChanged(hasFocus);
	}

	public void onDetachedFromWindow() {
		if (activityCallback != null) activityCallback.onDetachedFromWindow();
	}
}
