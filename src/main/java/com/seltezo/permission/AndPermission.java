/*
 * Entry point for permission work: with wraps an activity, runtime returns the same object, and
 * permission or setting builds a request for that activity. The static checks read the current
 * state and hold nothing between calls.
 */
package com.seltezo.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.seltezo.permission.checker.PhoneStateCheck;
import com.seltezo.permission.runtime.PermissionRequest;

import java.util.List;

/**
 * 入口：AndPermission.with(activity).runtime().permission(...) 或 .runtime().setting()
 */
public class AndPermission {

    private final Activity mActivity;

    private AndPermission(Activity activity) {
        mActivity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    /**
     * Returns this, so it adds nothing but a step in the chained call.
     */
    public AndPermission runtime() {
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        return new PermissionRequest(mActivity, permissions);
    }

    public Setting setting() {
        return new Setting(mActivity);
    }

    /**
     * 全部已授权才返回true。READ_PHONE_STATE还要能真正读到手机状态。
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Stops at the first permission that fails; with no permissions given the result is true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (permission.equals(Manifest.permission.READ_PHONE_STATE) && !PhoneStateCheck.passes(context)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 有未授权且系统不再显示说明的权限（用户选了不再询问），只能去设置页打开。
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            // shouldShowRequestPermissionRationale is also false for a permission never requested,
            // so such a permission counts here too; granted entries are skipped by the first test.
            if (!hasPermissions(activity, permission) && !activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
