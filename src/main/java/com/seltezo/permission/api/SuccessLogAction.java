/*
 * Granted callback that logs the grant and forwards it to SYAUTH.authlistener when set, reading
 * the shared field at call time.
 */
package com.seltezo.permission.api;

import android.util.Log;

import com.seltezo.permission.Action;

import java.util.List;

/**
 * <p>Log success when permissions is authorized.</p>
 */
class SuccessLogAction implements Action<List<String>> {

    @Override
    public void onAction(List<String> permissions) {
        Log.i("SDKDelegate", "onAction success");
        if (SYAUTH.authlistener != null) {
            SYAUTH.authlistener.success();
        }
    }
}
