/*
 * Builder-style request: rationale, onGranted and onDenied are set, then start finds the stored
 * permissions that are still missing, may explain them first, and launches PermissionActivity.
 * When that activity reports back, answer reads the grant state again and calls one of the two
 * actions. onGranted and onDenied are both called without a null check, so both must be set before
 * start.
 */
package com.seltezo.permission.runtime;

import android.app.Activity;

import com.seltezo.permission.Action;
import com.seltezo.permission.AndPermission;
import com.seltezo.permission.PermissionActivity;
import com.seltezo.permission.api.RuntimeRationale;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一次运行时权限申请，可多次start（拒绝后重试、设置页返回后再申请）。
 */
public class PermissionRequest {

    private final Activity mActivity;
    private final String[] mPermissions;
    private RuntimeRationale mRationale;
    private Action<List<String>> mGranted;
    private Action<List<String>> mDenied;

    public PermissionRequest(Activity activity, String... permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }

    public PermissionRequest rationale(RuntimeRationale rationale) {
        mRationale = rationale;
        return this;
    }

    public PermissionRequest onGranted(Action<List<String>> granted) {
        mGranted = granted;
        return this;
    }

    public PermissionRequest onDenied(Action<List<String>> denied) {
        mDenied = denied;
        return this;
    }

    /**
     * 已全部授权直接onGranted；系统要求说明且设置了rationale时先说明；否则向系统申请。
     */
    public void start() {
        // The missing list is computed again on each start, so a retry looks only at what is still
        // missing.
        List<String> denied = denied();
        if (denied.isEmpty()) {
            // Even when nothing was missing, the action receives the whole requested list.
            mGranted.onAction(Arrays.asList(mPermissions));
            return;
        }
        // Without a rationale object, the explanation step is skipped even when the system asks
        // for one.
        if (mRationale != null && rationaleDue(denied)) {
            mRationale.showRationale(mActivity, denied, new Runnable() {
                @Override
                public void run() {
                    ask();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // On cancel the system is never asked, so answer finds the same permissions
                    // missing and reports them through onDenied.
                    answer();
                }
            });
            return;
        }
        ask();
    }

    private void ask() {
        // The full array is sent, including permissions that are already granted.
        PermissionActivity.start(mActivity, mPermissions, new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    // 按当前授权状态分成onGranted或onDenied
    private void answer() {
        // The state is read again rather than taken from the activity's result, so it reflects
        // whatever the system reports now.
        List<String> denied = denied();
        if (denied.isEmpty()) {
            mGranted.onAction(Arrays.asList(mPermissions));
        } else {
            mDenied.onAction(denied);
        }
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<String>();
        for (String permission : mPermissions) {
            // Each permission is checked on its own; with {A, B} and only A granted, the list is
            // [B].
            if (!AndPermission.hasPermissions(mActivity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private boolean rationaleDue(List<String> denied) {
        for (String permission : denied) {
            // Returns true at the first missing permission that wants an explanation and skips the
            // rest.
            if (mActivity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
