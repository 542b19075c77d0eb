/*
 * Keeps the activity and a comeback action, then starts PermissionActivity with no permission list
 * and runs the comeback action once that activity reports back.
 */
package com.seltezo.permission;

import android.app.Activity;

/**
 * 打开本应用的系统设置页，返回时回调onComeback。
 */
public class Setting {

    public interface Action {
        void onAction();
    }

    private final Activity mActivity;
    private Action mComeback;

    Setting(Activity activity) {
        mActivity = activity;
    }

    public Setting onComeback(Action comeback) {
        mComeback = comeback;
        return this;
    }

    public void start() {
        PermissionActivity.start(mActivity, null, new Runnable() {
            @Override
            public void run() {
                // Runs whatever onComeback stored last, so onComeback has to be called before
                // start.
                mComeback.onAction();
            }
        });
    }
}
