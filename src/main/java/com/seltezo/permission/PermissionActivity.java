/*
 * Runs a permission request or the app's settings page on behalf of another activity. start saves
 * the callback in the static sCallback and then starts this activity with the permission array;
 * whichever result arrives goes to done, which clears sCallback, finishes and then runs the
 * callback.
 */
package com.seltezo.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 透明页面：代替发起方向系统申请权限，或打开应用详情设置页；结果回来后结束自己，再执行回调。
 * 发起方的Activity不需要转发onRequestPermissionsResult / onActivityResult。
 */
public class PermissionActivity extends Activity {

    private static final String KEY_PERMISSIONS = "permissions";

    // 同一时间只有一个请求在等结果
    private static Runnable sCallback;

    /**
     * permissions为null时打开设置页，否则申请这些权限。
     */
    public static void start(Activity activity, String[] permissions, Runnable callback) {
        // A second start before the first result replaces the saved callback, so only the latest
        // caller hears back.
        sCallback = callback;
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(KEY_PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // 重建时请求已经发出，等结果即可
            return;
        }
        String[] permissions = getIntent().getStringArrayExtra(KEY_PERMISSIONS);
        if (permissions != null) {
            // Request code 1 is never checked when the result returns.
            requestPermissions(permissions, 1);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        done();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        done();
    }

    private void done() {
        Runnable callback = sCallback;
        // Cleared before running, so a later result with no new start only finishes the activity.
        sCallback = null;
        finish();
        if (callback != null) {
            callback.run();
        }
    }
}
