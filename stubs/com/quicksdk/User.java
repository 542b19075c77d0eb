package com.quicksdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/**
 * Stand-in for the Quick SDK's account service. Login asks for an account in a dialog with one
 * field: an empty one fails, cancel cancels. Asked while another account is logged in, the new
 * account is a switch, answered through the SwitchAccountNotifier.
 */
public class User {

	private static final User instance = new User();

	UserInfo current;

	public static User getInstance() {
		return instance;
	}

	public void login(Activity activity) {
		final EditText account = new EditText(activity);
		account.setHint("账号");
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle("Quick 登录")
				.setView(account)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String uid = account.getText().toString().trim();
						QuickSDK quick = QuickSDK.getInstance();
						if (uid.isEmpty()) {
							quick.loginNotifier.onFailed("account is empty", "");
							return;
						}
						UserInfo user = new UserInfo(uid, UUID.randomUUID().toString());
						boolean isSwitch = current != null && !current.getUID().equals(uid);
						current = user;
						if (isSwitch) {
							quick.switchAccountNotifier.onSuccess(user);
						} else {
							quick.loginNotifier.onSuccess(user);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						QuickSDK.getInstance().loginNotifier.onCancel();
					}
				}).show();
	}

	public void logout(Activity activity) {
		Log.i(QuickSDK.TAG, "logout");
		current = null;
		QuickSDK.post(new Runnable() {
			@Override
			public void run() {
				QuickSDK.getInstance().logoutNotifier.onSuccess();
			}
		});
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isCreateRole) {
		Log.i(QuickSDK.TAG, "setGameRoleInfo isCreateRole=" + isCreateRole + " " + info);
	}
}
