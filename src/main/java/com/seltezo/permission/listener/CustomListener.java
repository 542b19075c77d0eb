/*
 * Callback for a custom permission request: it supplies the dialog texts and receives the success
 * or failure details.
 */
package com.seltezo.permission.listener;

import com.seltezo.permission.api.CustomParams;

/**
 * requestPermissionCustom的回调，弹框文案由getCustomParams提供。
 */
public interface CustomListener {

    CustomParams getCustomParams();

    void onFail(int code, String msg, String[] denyPermissions, boolean isAlwaysDenied);

    void onSuccess();
}
